/*
 * Request body with a single topic id, which can be read back through getTid.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Names a favourite topic (sent to add or to delete it).
 */
public class TopicFavAddRequest extends Request {

	long tid;

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

}
