/*
 * Holds tid and cid, which TopicImageRequest needs to attach uploaded images to the new topic.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Answer to PublishTopicRequest: the new topic's id and its first content's id.
 */
public class PublishTopicResponse extends Response {

	long tid;
	long cid;

	public long getTid() {
		return tid;
	}

	public long getCid() {
		return cid;
	}

}
