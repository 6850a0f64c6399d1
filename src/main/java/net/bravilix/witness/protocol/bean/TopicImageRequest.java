/*
 * Request body sent after an upload: tid and cid come from PublishTopicResponse, url is where the
 * image went, and w and h are its width and height.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Adds an uploaded image (its URL and size) to content cid of topic tid.
 */
public class TopicImageRequest extends Request {

	long tid;
	long cid;
	String url;
	int w;
	int h;

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setW(int w) {
		this.w = w;
	}

	public void setH(int h) {
		this.h = h;
	}

}
