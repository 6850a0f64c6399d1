/*
 * Request body naming the topic to like by its id tid.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Likes a topic.
 */
public class TopicLikeRequest extends Request {

	long tid;

	public void setTid(long tid) {
		this.tid = tid;
	}

}
