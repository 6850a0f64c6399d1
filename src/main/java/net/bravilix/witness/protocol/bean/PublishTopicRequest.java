/*
 * Request body for posting a topic at a place given in micro-degrees, with an aid and an image
 * count set by the caller.
 */
package net.bravilix.witness.protocol.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a topic at a place. files are the local image paths; they are uploaded (topic/img) after
 * the topic is posted and do not travel with it.
 */
public class PublishTopicRequest extends Request {

	String title;
	String content;
	int latE6;
	int lonE6;
	long aid;
	int img_num;
	/**
	 * getFiles returns this live list, so callers add to it directly; img_num is set on its own
	 * and is not derived from the list's size.
	 */
	transient List files = new ArrayList();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLatE6(int latE6) {
		this.latE6 = latE6;
	}

	public void setLonE6(int lonE6) {
		this.lonE6 = lonE6;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public void setImg_num(int img_num) {
		this.img_num = img_num;
	}

	public List getFiles() {
		return files;
	}

}
