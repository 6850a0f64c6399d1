/*
 * Callback receiving the new camera centre, zoom and animation flag.
 */
package net.bravilix.witness.map;

import net.bravilix.witness.geo.GeoPoint;

public interface CameraListener {
	void onCameraChange(GeoPoint point, double zoom, boolean animated);
}
