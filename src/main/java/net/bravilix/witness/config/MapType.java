/*
 * Gives each provider a fixed number, which MapConfig stores and maps back.
 */
package net.bravilix.witness.config;

/**
 * Map provider; value is what the server takes as map_type.
 */
public enum MapType {
	GOOGLE(0), AMAP(1);

	public final int value;

	MapType(int value) {
		this.value = value;
	}
}
