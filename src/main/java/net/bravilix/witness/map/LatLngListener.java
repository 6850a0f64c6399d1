/*
 * Callback for map taps, already converted to GeoPoint by MapClickAdapter.
 */
package net.bravilix.witness.map;

import net.bravilix.witness.geo.GeoPoint;

public interface LatLngListener {
	void onMapClick(GeoPoint point);
}
