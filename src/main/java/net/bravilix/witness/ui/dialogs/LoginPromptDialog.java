/*
 * Stateless: each call with true opens a new LoginDialog over the current activity, while false
 * does nothing and closes nothing already shown.
 */
package net.bravilix.witness.ui.dialogs;

import android.app.Activity;

import net.bravilix.witness.App;

/**
 * Shown when the session is gone: it brings the login prompt up over the screen in front. With no
 * screen in front nothing is shown.
 */
public class LoginPromptDialog {

	public void setVisible(boolean visible) {
		Activity activity = App.getCurrentActivity();
		if (visible && activity != null) {
			new LoginDialog().show(activity, null);
		}
	}
}
