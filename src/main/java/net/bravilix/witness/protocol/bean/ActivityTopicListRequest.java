/*
 * Mostly a write-only bean: aid picks the event, tid_from is the cursor taken from the previous
 * page and order_by the sort code; only get_new can be read back.
 */
package net.bravilix.witness.protocol.bean;

/**
 * One page of the topics of an event; get_new 1 asks for newer topics than tid_from, 0 for older.
 */
public class ActivityTopicListRequest extends Request {

	long aid;
	long tid_from;
	int get_new;
	int order_by;

	public void setAid(long aid) {
		this.aid = aid;
	}

	public void setTid_from(long tid_from) {
		this.tid_from = tid_from;
	}

	public int getGet_new() {
		return get_new;
	}

	public void setGet_new(int get_new) {
		this.get_new = get_new;
	}

	public void setOrder_by(int order_by) {
		this.order_by = order_by;
	}

}
