/*
 * Carries the user record returned by an alive check, filled from JSON; userinfo stays null if the
 * answer lacks it.
 */
package net.bravilix.witness.protocol.bean;

import net.bravilix.witness.protocol.json_obj.UserInfo;

/**
 * Answer to AliveCheckRequest: the user as the server has it now.
 */
public class AliveCheckResponse extends Response {

	UserInfo userinfo;

	public UserInfo getUserinfo() {
		return userinfo;
	}

}
