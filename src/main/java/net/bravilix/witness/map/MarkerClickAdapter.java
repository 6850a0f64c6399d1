/*
 * Turns a Google Maps marker tap into a TopicMarker through findMatchingMarker and passes it to
 * MarkerLongClickListener.onMarkerClick. It always returns true, which consumes the tap.
 */
package net.bravilix.witness.map;

class MarkerClickAdapter implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {
	final MapController controller;
	final MarkerLongClickListener listener;
	MarkerClickAdapter(MapController controller, MarkerLongClickListener listener) {
		this.controller = controller;
		this.listener = listener;
	}
	@Override
	public boolean onMarkerClick(com.google.android.gms.maps.model.Marker mk) {
		listener.onMarkerClick(controller.findMatchingMarker(mk, MapController.toGeoPoint(mk.getPosition())));
		return true;
	}
}
