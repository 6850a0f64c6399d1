/*
 * Request body for paging one user's replies: userid names the user, id_from is the cursor from a
 * previous nextID, and get_new is passed through.
 */
package net.bravilix.witness.protocol.bean;

/**
 * One page of a user's replies, from id_from of kind type (1 reply, 2 sub reply).
 */
public class ReplyListUserRequest extends Request {

	int get_new;
	long id_from;
	int type;
	long userid;

	public int getGet_new() {
		return get_new;
	}

	public void setGet_new(int get_new) {
		this.get_new = get_new;
	}

	public void setId_from(long id_from) {
		this.id_from = id_from;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

}
