/*
 * Request body whose only own field is the id of the user to look up.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Asks for another user's public info.
 */
public class GetUserInfoRequest extends Request {

	long userid;

	public void setUserid(long userid) {
		this.userid = userid;
	}

}
