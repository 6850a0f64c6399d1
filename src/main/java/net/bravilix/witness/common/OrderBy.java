/*
 * Maps the topic sort order to and from the number used on the wire.
 */
package net.bravilix.witness.common;

/**
 * Topic sort order; value is what the server takes as order_by.
 */
public enum OrderBy {
	BY_TIME(0), BY_HOT(1);

	public final int value;

	OrderBy(int value) {
		this.value = value;
	}

	/** Unknown values, such as -1 for "not set", give BY_HOT. */
	public static OrderBy fromValue(int value) {
		// Only 0 gives BY_TIME; 1, -1 and 7 all give BY_HOT.
		return value == BY_TIME.value ? BY_TIME : BY_HOT;
	}
}
