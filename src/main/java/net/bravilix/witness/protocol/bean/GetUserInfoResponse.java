/*
 * Holds the looked-up user's UserInfo; it is null when the answer carries no userinfo.
 */
package net.bravilix.witness.protocol.bean;

import net.bravilix.witness.protocol.json_obj.UserInfo;

/**
 * Answer to GetUserInfoRequest.
 */
public class GetUserInfoResponse extends Response {

	UserInfo userinfo;

	public UserInfo getUserinfo() {
		return userinfo;
	}

}
