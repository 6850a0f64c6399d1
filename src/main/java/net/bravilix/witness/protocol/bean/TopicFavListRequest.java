/*
 * Request body for paging a user's favourite topics; tid_top and tid_bot are the ids at the ends
 * of the list already held, and userid names whose favourites.
 */
package net.bravilix.witness.protocol.bean;

/**
 * One page of a user's favourite topics: get_new 0 older than tid_bot, 1 newer than tid_top, 2
 * both.
 */
public class TopicFavListRequest extends Request {

	int get_new;
	int tid_top;
	int tid_bot;
	long userid;

	public int getGet_new() {
		return get_new;
	}

	public void setGet_new(int get_new) {
		this.get_new = get_new;
	}

	public void setTid_top(int tid_top) {
		this.tid_top = tid_top;
	}

	public void setTid_bot(int tid_bot) {
		this.tid_bot = tid_bot;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

}
