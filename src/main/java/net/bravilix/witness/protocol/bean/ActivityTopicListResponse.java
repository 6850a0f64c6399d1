/*
 * tid_next is a boxed Long so an absent value stays null and is told apart from 0; its value is
 * the cursor to send as the next tid_from.
 */
package net.bravilix.witness.protocol.bean;

import java.util.List;
import net.bravilix.witness.protocol.json_obj.Topic_Activity;

/**
 * One page of an event's topics; tid_next is the cursor past the page (null or 0 at the end).
 */
public class ActivityTopicListResponse extends Response {

	List<Topic_Activity> topics;
	Long tid_next;

	public List<Topic_Activity> getTopics() {
		return topics;
	}

	public Long getTid_next() {
		return tid_next;
	}

}
