/*
 * Callback for marker drag start, drag movement and drag end, fed by MarkerDragAdapter.
 */
package net.bravilix.witness.map;

import net.bravilix.witness.geo.TopicMarker;

public interface MarkerDragListener {
	void onInfoWindowOpen(TopicMarker marker);
	void onInfoWindowClose(TopicMarker marker);
	void onMarkerInfoClose(TopicMarker marker);
}
