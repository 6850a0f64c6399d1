/*
 * Decides at start-up whether to log in again with the stored credentials.
 */
package net.bravilix.witness.data.manager;

import android.app.Activity;
import android.text.TextUtils;

import net.bravilix.witness.data.SessionHandler;

/**
 * At start, logs the stored session in again so that it gets a fresh token.
 */
public class LoginChecker {

	/** With autoLogin, a stored account and password log in again in the background. */
	public static void check(boolean autoLogin, Activity activity) {
		// Requires AppState to hold a session object; it is used without a null check.
		NotificationListener session = AppState.getInstance().getSession();
		// getAccount is null for QQ, WEIBO and WEIXIN logins, so those never log in again here,
		// and neither does a session with an empty password.
		if (autoLogin && !TextUtils.isEmpty(session.getAccount()) && !TextUtils.isEmpty(session.getPassword())) {
			SessionHandler.autoLogin();
		}
	}
}
