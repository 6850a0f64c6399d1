/*
 * Carries a list of TopicLite1 entries together with a tid_next value; both are plain settable
 * properties.
 */
package net.bravilix.witness.protocol.json_obj;

import java.util.List;

public class TopicLite1Holder {

	private Long tid_next;
	private List<TopicLite1> topics;

	public Long getTid_next() {
		return tid_next;
	}

	public List<TopicLite1> getTopics() {
		return topics;
	}

	public void setTid_next(Long tid_next) {
		this.tid_next = tid_next;
	}

	public void setTopics(List<TopicLite1> topics) {
		this.topics = topics;
	}

}
