/*
 * Request body for paging a topic's replies: tid names the topic and rid_from is the cursor, taken
 * from a previous rid_next.
 */
package net.bravilix.witness.protocol.bean;

/**
 * One page of a topic's replies, from rid_from.
 */
public class ReplyListRequest extends Request {

	long tid;
	int get_new;
	long rid_from;

	public void setTid(long tid) {
		this.tid = tid;
	}

	public int getGet_new() {
		return get_new;
	}

	public void setGet_new(int get_new) {
		this.get_new = get_new;
	}

	public void setRid_from(long rid_from) {
		this.rid_from = rid_from;
	}

}
