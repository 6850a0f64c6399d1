/*
 * Request body for paging one relation list: type picks the list, uid its owner and uid_from the
 * cursor, while get_new is passed through as set.
 */
package net.bravilix.witness.protocol.bean;

/**
 * One page of a relation list of user uid, paged from uid_from.
 */
public class GetFriendListRequest extends Request {

	int type;
	int uid;
	int get_new;
	int uid_from;

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getGet_new() {
		return get_new;
	}

	public void setGet_new(int get_new) {
		this.get_new = get_new;
	}

	/**
	 * Set from a previous page's uid_next to continue the list.
	 */
	public void setUid_from(int uid_from) {
		this.uid_from = uid_from;
	}

}
