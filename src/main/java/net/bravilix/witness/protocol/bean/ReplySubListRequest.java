/*
 * Request body for paging the sub replies of one reply; rsid_from and get_new can be read back
 * from the request when its answer is handled.
 */
package net.bravilix.witness.protocol.bean;

/**
 * One page of the sub replies of reply rid: get_new 1 after rsid_from, 0 before it.
 */
public class ReplySubListRequest extends Request {

	int get_new;
	long rsid_from;
	long rid;

	public int getGet_new() {
		return get_new;
	}

	public void setGet_new(int get_new) {
		this.get_new = get_new;
	}

	public long getRsid_from() {
		return rsid_from;
	}

	public void setRsid_from(long rsid_from) {
		this.rsid_from = rsid_from;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

}
