/*
 * Holds a friend preview filled by Jackson. count comes separately from the server, and avatar is
 * null when the JSON lacks it.
 */
package net.bravilix.witness.protocol.json_obj;

import java.util.List;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * Some friends' avatars and the friend count.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class SimpleFriendWrapper {

	List<String> avatar;
	int count;

	public List<String> getAvatar() {
		return avatar;
	}

	public int getCount() {
		return count;
	}

}
