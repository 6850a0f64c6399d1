package net.bravilix.witness.map;

/**
 * All three callbacks share the same lookup from map marker to TopicMarker. a forwards to
 * onInfoWindowOpen, b to onInfoWindowClose, c to onMarkerInfoClose.
 */
class MarkerDragAdapter implements com.google.android.gms.maps.i {
	final MapController controller;
	final MarkerDragListener listener;
	MarkerDragAdapter(MapController controller, MarkerDragListener listener) {
		this.controller = controller;
		this.listener = listener;
	}
	@Override
	public void a(com.google.android.gms.maps.model.f mk) {
		listener.onInfoWindowOpen(controller.findMatchingMarker(mk, MapController.toGeoPoint(mk.b())));
	}
	@Override
	public void b(com.google.android.gms.maps.model.f mk) {
		listener.onInfoWindowClose(controller.findMatchingMarker(mk, MapController.toGeoPoint(mk.b())));
	}
	@Override
	public void c(com.google.android.gms.maps.model.f mk) {
		listener.onMarkerInfoClose(controller.findMatchingMarker(mk, MapController.toGeoPoint(mk.b())));
	}
}
