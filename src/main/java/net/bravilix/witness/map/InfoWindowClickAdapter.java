package net.bravilix.witness.map;

class InfoWindowClickAdapter implements com.google.android.gms.maps.f {
	final MapController controller;
	final MarkerClickListener listener;
	InfoWindowClickAdapter(MapController controller, MarkerClickListener listener) {
		this.controller = controller;
		this.listener = listener;
	}
	@Override
	public void a(com.google.android.gms.maps.model.f mk) {
		// Resolves the clicked map marker to its TopicMarker by object and position before
		// notifying the listener.
		listener.onInfoWindowClick(controller.findMatchingMarker(mk, MapController.toGeoPoint(mk.b())));
	}
}
