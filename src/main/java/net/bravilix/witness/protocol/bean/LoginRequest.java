/*
 * Request body for an account login; the Request constructor fills the token first, and only then
 * does this constructor read the stored push id.
 */
package net.bravilix.witness.protocol.bean;

import net.bravilix.witness.App;
import net.bravilix.witness.util.PreferenceHelper;

/**
 * Logs in with an account (phone, e-mail or witness number, by type) and password. The push id
 * is the one stored under "uppushid1".
 */
public class LoginRequest extends Request {

	String account;
	int type;
	String password;
	String push_id;

	/**
	 * The push id is read once, here, so a value stored after this request is built does not reach
	 * it.
	 */
	public LoginRequest() {
		push_id = PreferenceHelper.getString(App.getContext(), "uppushid1");
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPush_id() {
		return push_id;
	}

}
