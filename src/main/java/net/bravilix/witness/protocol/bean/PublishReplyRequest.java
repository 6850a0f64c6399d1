/*
 * Request body for posting a reply: tid names the topic, rid and rsid stay 0 unless set for a sub
 * reply, and content holds the text.
 */
package net.bravilix.witness.protocol.bean;

/**
 * A reply to topic tid, or with rid a sub reply to that reply (rsid: the sub reply it answers).
 */
public class PublishReplyRequest extends Request {

	long tid;
	long rid;
	long rsid;
	String content;

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public void setRsid(long rsid) {
		this.rsid = rsid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
