/*
 * A reply notification parsed from JSON; it carries the reply text but, unlike Notify_Like, no
 * user id.
 */
package net.bravilix.witness.protocol.json_obj;

import net.bravilix.witness.data.Identifiable;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * Someone replied to my topic (type 1) or to my reply (type 2). The list id packs the type into the
 * top four bits, as ids of the two kinds may meet.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Notify_Reply implements Identifiable {

	long id;
	int type;
	String nickname;
	String avatar;
	String content;
	long ts;

	public int getType() {
		return type;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public long getTs() {
		return ts;
	}

	@Override
	public long getID() {
		// Packs the same way as Notify_Like: type 1 and id 7 give 0x1000000000000007; the long
		// cast keeps the shift at 60 bits, and ids from 2^60 up would blend into the type.
		return ((long) type << 60) | id;
	}

}
