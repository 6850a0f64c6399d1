/*
 * Holds one entry of a user's own replies; getID combines type and id so that both kinds can share
 * one Identifiable list.
 */
package net.bravilix.witness.protocol.json_obj;

import net.bravilix.witness.data.Identifiable;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * A reply (type 1) or sub reply (type 2) a user wrote. The list id packs the type into the top four
 * bits, as ids of the two kinds may meet.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class ReplyUser implements Identifiable {

	long id;
	int type;
	String title;
	String content;
	long ts;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getTs() {
		return ts;
	}

	@Override
	public long getID() {
		// The cast must come first, because an int shifted by 60 would shift by only 28. For
		// example, type 2 with id 42 gives 0x200000000000002A. id must stay below 2^60.
		return ((long) type << 60) | id;
	}

}
