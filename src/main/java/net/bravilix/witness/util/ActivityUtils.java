/*
 * Picks the platform's built-in animations for the next screen switch; call it right after
 * startActivity or finish, since overridePendingTransition affects only the transition about to
 * happen.
 */
package net.bravilix.witness.util;

import android.app.Activity;

public class ActivityUtils {

	/** Animates the switch between screens: sliding when slide is set, else fading. */
	public static void applyTransition(Activity activity, boolean slide) {
		if (slide) {
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}
