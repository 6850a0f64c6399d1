/*
 * Receives fused-location updates requested by MapController.locateMyLocation. It copies each
 * fix's latitude and longitude into a new LabeledPoint and hands it to controller.notifyListeners.
 */
package net.bravilix.witness.map;

import android.location.Location;

import net.bravilix.witness.geo.LabeledPoint;

class LocationCallbackAdapter implements com.google.android.gms.location.LocationListener {
	final MapController controller;
	LocationCallbackAdapter(MapController controller) {
		this.controller = controller;
	}
	@Override
	public void onLocationChanged(Location loc) {
		// A fresh LabeledPoint per update, so successive fixes never share one instance; only
		// latitude and longitude are filled in.
		LabeledPoint live = new LabeledPoint();
		live.setLatitude(loc.getLatitude());
		live.setLongitude(loc.getLongitude());

		controller.notifyListeners(live);
	}
}
