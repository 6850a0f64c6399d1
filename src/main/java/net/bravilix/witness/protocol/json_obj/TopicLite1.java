/*
 * Adds the reply count to a topic summary and makes it Identifiable by tid, so lists of topics can
 * key their entries by topic id. Topic extends it.
 */
package net.bravilix.witness.protocol.json_obj;

import net.bravilix.witness.data.Identifiable;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * A topic in a user's lists (my topics, favourites); the topic id is its list id.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class TopicLite1 extends TopicLite implements Identifiable {

	/**
	 * convertToTopicLite does not carry this into TopicLite.
	 */
	int replyCount;

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	@Override
	public long getID() {
		return tid;
	}

}
