/*
 * Callback for location fixes, delivered as LabeledPoint.
 */
package net.bravilix.witness.map;

import net.bravilix.witness.geo.LabeledPoint;

public interface PointListener {
	void onLocationChanged(LabeledPoint location);
}
