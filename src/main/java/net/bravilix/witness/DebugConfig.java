/*
 * Holds a mutable static switch that code can flip at runtime.
 */
package net.bravilix.witness;

public class DebugConfig {

	/** Shows the map's debug markers in debug builds. */
	public static boolean showDebugMarkers = false;
}
