/*
 * Decides full-screen mode from a caller's flag or a stored preference.
 */
package net.bravilix.witness.data.manager;

import android.app.Activity;

import net.bravilix.witness.util.PreferenceHelper;

public class ScreenHelper {

	/** True when forced or when the "full_screen" setting is on. */
	public static boolean isFullScreenMode(boolean force, Activity activity) {
		// With force true, the preference is not read at all.
		return force || PreferenceHelper.getBoolean(activity, "full_screen");
	}
}
