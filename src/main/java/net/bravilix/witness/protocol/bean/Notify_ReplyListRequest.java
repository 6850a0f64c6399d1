/*
 * Request body for paging reply notifications; unlike Notify_LikeListRequest it has no userid
 * field.
 */
package net.bravilix.witness.protocol.bean;

/**
 * One page of the replies to my topics and replies, from id_from of kind type.
 */
public class Notify_ReplyListRequest extends Request {

	/**
	 * Set from a previous page's nextID.
	 */
	long id_from;
	int get_new;
	int type;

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

}
