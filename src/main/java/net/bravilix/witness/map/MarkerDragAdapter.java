package net.bravilix.witness.map;

/**
 * All three callbacks share the same lookup from map marker to TopicMarker. onMarkerDragStart forwards to
 * onInfoWindowOpen, onMarkerDrag to onInfoWindowClose, onMarkerDragEnd to onMarkerInfoClose.
 */
class MarkerDragAdapter implements com.google.android.gms.maps.GoogleMap.OnMarkerDragListener {
	final MapController controller;
	final MarkerDragListener listener;
	MarkerDragAdapter(MapController controller, MarkerDragListener listener) {
		this.controller = controller;
		this.listener = listener;
	}
	@Override
	public void onMarkerDragStart(com.google.android.gms.maps.model.Marker mk) {
		listener.onInfoWindowOpen(controller.findMatchingMarker(mk, MapController.toGeoPoint(mk.getPosition())));
	}
	@Override
	public void onMarkerDrag(com.google.android.gms.maps.model.Marker mk) {
		listener.onInfoWindowClose(controller.findMatchingMarker(mk, MapController.toGeoPoint(mk.getPosition())));
	}
	@Override
	public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker mk) {
		listener.onMarkerInfoClose(controller.findMatchingMarker(mk, MapController.toGeoPoint(mk.getPosition())));
	}
}
