/*
 * Request body naming a single relation list by type; the token comes from the Request base.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Asks for the ids of one relation list (Friend.Type value).
 */
public class GetFriendIDListRequest extends Request {

	int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
