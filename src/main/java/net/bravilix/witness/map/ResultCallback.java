/*
 * Callback for query results: request id, total count and points.
 */
package net.bravilix.witness.map;

import java.util.List;

import net.bravilix.witness.geo.LabeledPoint;

public interface ResultCallback {
	void onSearchResult(int id, int total, List<LabeledPoint> points);
}
