/*
 * Holds a page of Notify_Reply items; nextID is sent back as id_from to fetch the following page.
 */
package net.bravilix.witness.protocol.bean;

import java.util.List;
import net.bravilix.witness.protocol.json_obj.Notify_Reply;

/**
 * One page of reply notifications; nextID is the id past the page.
 */
public class Notify_ReplyListResponse extends Response {

	List<Notify_Reply> replies;
	long nextID;

	public List<Notify_Reply> getReplies() {
		return replies;
	}

	public long getNextID() {
		return nextID;
	}

}
