/*
 * Request body for paging a user's own topics; unlike the favourite list, tid_top and tid_bot are
 * long here, and userid names the poster.
 */
package net.bravilix.witness.protocol.bean;

/**
 * One page of the topics a user posted: get_new 0 older than tid_bot, 1 newer than tid_top, 2 both.
 */
public class TopicListUserRequest extends Request {

	int get_new;
	long tid_top;
	long tid_bot;
	long userid;

	public int getGet_new() {
		return get_new;
	}

	public void setGet_new(int get_new) {
		this.get_new = get_new;
	}

	public void setTid_top(long tid_top) {
		this.tid_top = tid_top;
	}

	public void setTid_bot(long tid_bot) {
		this.tid_bot = tid_bot;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

}
