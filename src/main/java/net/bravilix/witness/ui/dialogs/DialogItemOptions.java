/*
 * A static map keyed by a rising counter holds options objects, so an activity-based dialog can
 * fetch the live object by a string key. Both methods lock on the class, so keys stay unique
 * across threads.
 */
package net.bravilix.witness.ui.dialogs;

import java.util.HashMap;
import java.util.Map;

/**
 * What a dialog shows and how it may be closed. Options hold listeners, so serialize only parks
 * them under a key that can travel in an Intent; deserialize takes them back once.
 */
public class DialogItemOptions {

	public String[] entries;
	public boolean autoDismiss = true;
	public boolean cancelable = true;
	public boolean canceledOnTouchOutside = true;
	public boolean cancelableOnTouchOutside = true;

	private static final Map<String, DialogItemOptions> parked = new HashMap<String, DialogItemOptions>();
	/**
	 * Only increments, so keys such as dialog_options_1 and dialog_options_2 are never reused
	 * within a process.
	 */
	private static int lastKey = 0;

	public static synchronized String serialize(DialogItemOptions options) {
		String key = "dialog_options_" + (++lastKey);
		parked.put(key, options);
		return key;
	}

	public static synchronized DialogItemOptions deserialize(String key) {
		// Removal means a second lookup with the same key returns null, and a key that is never
		// fetched stays in the map.
		return parked.remove(key);
	}
}
