/*
 * Callback for info-window clicks, given the matching TopicMarker.
 */
package net.bravilix.witness.map;

import net.bravilix.witness.geo.TopicMarker;

public interface MarkerClickListener {
	void onInfoWindowClick(TopicMarker marker);
}
