/*
 * Fed by ordinary marker taps; MarkerClickAdapter discards the boolean returned.
 */
package net.bravilix.witness.map;

import net.bravilix.witness.geo.TopicMarker;

public interface MarkerLongClickListener {
	boolean onMarkerClick(TopicMarker marker);
}
