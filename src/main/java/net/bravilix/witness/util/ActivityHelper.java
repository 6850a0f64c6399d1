/*
 * Sets the given activity's window so the soft keyboard stays hidden when the window first gains
 * focus.
 */
package net.bravilix.witness.util;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityHelper {

	/** Screens open with the soft keyboard hidden. */
	public static void init(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
