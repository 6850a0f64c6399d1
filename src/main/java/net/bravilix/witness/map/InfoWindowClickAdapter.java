/*
 * Turns a Google Maps info-window click into a TopicMarker by asking the controller's
 * findMatchingMarker with the Marker and its position. It then hands the result to
 * MarkerClickListener.onInfoWindowClick.
 */
package net.bravilix.witness.map;

class InfoWindowClickAdapter implements com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener {
	final MapController controller;
	final MarkerClickListener listener;
	InfoWindowClickAdapter(MapController controller, MarkerClickListener listener) {
		this.controller = controller;
		this.listener = listener;
	}
	@Override
	public void onInfoWindowClick(com.google.android.gms.maps.model.Marker mk) {
		listener.onInfoWindowClick(controller.findMatchingMarker(mk, MapController.toGeoPoint(mk.getPosition())));
	}
}
