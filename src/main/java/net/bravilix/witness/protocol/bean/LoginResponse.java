/*
 * Holds the session token and the UserInfo from a successful login; both are null when the answer
 * omits them.
 */
package net.bravilix.witness.protocol.bean;

import net.bravilix.witness.protocol.json_obj.UserInfo;

/**
 * Answer to a login: the session token and the user.
 */
public class LoginResponse extends Response {

	String token;
	UserInfo userinfo;

	public String getToken() {
		return token;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

}
