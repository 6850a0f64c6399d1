/*
 * Every method opens the private preferences file named settings through the given context and
 * reads or writes one key; reads fall back to false, null or the caller's default when the key is
 * not there.
 */
package net.bravilix.witness.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings, kept in one preferences file.
 */
public class PreferenceHelper {

	static SharedPreferences prefs(Context context) {
		// The platform keeps one SharedPreferences per file name, so calling this on every access
		// returns the same instance.
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// apply changes memory at once and writes the disk in the background, so a following get
		// sees the value, but a process killed right after may lose it.
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * setLong and setString are aliases of putLong and putString.
	 */
	public static void setLong(Context context, String key, long value) {
		putLong(context, key, value);
	}

	public static void setString(Context context, String key, String value) {
		putString(context, key, value);
	}
}
