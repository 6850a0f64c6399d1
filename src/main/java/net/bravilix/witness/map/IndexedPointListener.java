/*
 * Callback for reverseGeocode results, pairing a LabeledPoint with an int id.
 */
package net.bravilix.witness.map;

import net.bravilix.witness.geo.LabeledPoint;

public interface IndexedPointListener {
	void onAddressResult(int id, LabeledPoint point);
}
