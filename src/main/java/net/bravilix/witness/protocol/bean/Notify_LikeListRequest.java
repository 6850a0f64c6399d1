/*
 * Request body for paging like notifications: id_from is the cursor, type the kind of liked item
 * and userid the user, while get_new is passed through.
 */
package net.bravilix.witness.protocol.bean;

/**
 * One page of the likes of my topics and replies, from id_from of kind type by userid.
 */
public class Notify_LikeListRequest extends Request {

	/**
	 * Taken from a previous page's nextID to continue.
	 */
	long id_from;
	int get_new;
	int type;
	long userid;

	public void setId_from(long id_from) {
		this.id_from = id_from;
	}

	public int getGet_new() {
		return get_new;
	}

	public void setGet_new(int get_new) {
		this.get_new = get_new;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

}
