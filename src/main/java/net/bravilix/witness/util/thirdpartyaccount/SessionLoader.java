/*
 * Keeps one NotificationListener session in the private preferences file named session, one key
 * per field; save writes them all, load builds a new object from them, and clear wipes the file.
 */
package net.bravilix.witness.util.thirdpartyaccount;

import android.content.Context;
import android.content.SharedPreferences;

import net.bravilix.witness.data.manager.LoginState;
import net.bravilix.witness.data.manager.LoginType;
import net.bravilix.witness.data.manager.NotificationListener;

/**
 * Keeps the login session across runs: how the user signed in, the credentials, uid and token.
 */
public class SessionLoader {

	SharedPreferences prefs;

	public SessionLoader(Context context) {
		prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	/**
	 * Never null: with nothing stored the session is empty and logged out. withToken also brings
	 * back the token and the login state.
	 */
	public NotificationListener load(boolean withToken) {
		NotificationListener session = new NotificationListener();
		// A missing type reads as code 0 and a missing uid as 0; string fields read as null.
		session.setLoginType(LoginType.fromCode(prefs.getInt("type", 0)));
		session.setPhone(prefs.getString("phone", null));
		session.setEmail(prefs.getString("email", null));
		session.setWitnessNumber(prefs.getString("witness_number", null));
		session.setPassword(prefs.getString("password", null));
		session.setUsername(prefs.getString("username", null));
		session.setUserId(prefs.getLong("uid", 0));
		session.ssoId = prefs.getString("sso_id", null);
		// Without withToken the token and login state keep NotificationListener's defaults, though
		// save always writes both.
		if (withToken) {
			session.accessToken = prefs.getString("token", null);
			// valueOf needs the exact enum name that save wrote; a state that was never saved
			// falls back to LOGOUT.
			session.setLoginState(LoginState.valueOf(prefs.getString("state", LoginState.LOGOUT.name())));
		}
		return session;
	}

	public void save(NotificationListener session) {
		// A null login type is saved as code 0, which load hands back to LoginType.fromCode; all
		// keys go in one apply, so they are written together.
		prefs.edit()
				.putInt("type", session.getLoginType() == null ? 0 : session.getLoginType().code)
				.putString("phone", session.getPhone())
				.putString("email", session.getEmail())
				.putString("witness_number", session.getWitnessNumber())
				.putString("password", session.getPassword())
				.putString("username", session.getUsername())
				.putLong("uid", session.getUid())
				.putString("sso_id", session.ssoId)
				.putString("token", session.accessToken)
				.putString("state", session.getLoginState().name())
				.apply();
	}

	public void clear() {
		prefs.edit().clear().apply();
	}
}
