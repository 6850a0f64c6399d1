/*
 * Request body naming the topic to load by its id tid.
 */
package net.bravilix.witness.protocol.bean;

/**
 * One topic with its contents and author.
 */
public class TopicDetailRequest extends Request {

	long tid;

	public void setTid(long tid) {
		this.tid = tid;
	}

}
