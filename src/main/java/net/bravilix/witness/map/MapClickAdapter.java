/*
 * Forwards Google Maps tap events to a LatLngListener after converting the LatLng to a GeoPoint
 * with MapController.toGeoPoint.
 */
package net.bravilix.witness.map;

import com.google.android.gms.maps.model.LatLng;

class MapClickAdapter implements com.google.android.gms.maps.GoogleMap.OnMapClickListener {
	final MapController controller;
	final LatLngListener listener;
	MapClickAdapter(MapController controller, LatLngListener listener) {
		this.controller = controller;
		this.listener = listener;
	}
	@Override
	public void onMapClick(LatLng ll) {
		listener.onMapClick(MapController.toGeoPoint(ll));
	}
}
