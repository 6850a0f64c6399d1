/*
 * A like notification parsed from JSON, with getters for display and a combined id for lists.
 */
package net.bravilix.witness.protocol.json_obj;

import net.bravilix.witness.data.Identifiable;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * Someone liked my topic (type 1) or my reply (type 2). The list id packs the type into the top
 * four bits, as ids of the two kinds may meet.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Notify_Like implements Identifiable {

	long id;
	int type;
	long userid;
	String nickname;
	String avatar;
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

	public long getTs() {
		return ts;
	}

	public long getUserid() {
		return userid;
	}

	@Override
	public long getID() {
		// The cast must come before the shift, since an int shifted by 60 only shifts by 28; e.g.
		// type 2 and id 5 give 0x2000000000000005, and id must stay below 2^60 so it does not
		// overlap the type.
		return ((long) type << 60) | id;
	}

}
