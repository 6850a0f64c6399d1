/*
 * Holds the loaded Topic; topic is null when the answer carries none.
 */
package net.bravilix.witness.protocol.bean;

import net.bravilix.witness.protocol.json_obj.Topic;

/**
 * Answer to TopicDetailRequest.
 */
public class TopicDetailResponse extends Response {

	Topic topic;

	public Topic getTopic() {
		return topic;
	}

}
