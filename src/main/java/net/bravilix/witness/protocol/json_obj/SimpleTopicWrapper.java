/*
 * Holds a topic preview filled by Jackson. count is stored apart from the titles and can be set
 * locally.
 */
package net.bravilix.witness.protocol.json_obj;

import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * A user's latest topic titles (up to three) and the topic count.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class SimpleTopicWrapper {

	/**
	 * Starts empty, so a reply without titles leaves an empty list rather than null.
	 */
	List<String> title = new ArrayList<String>();
	int count;

	public List<String> getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
