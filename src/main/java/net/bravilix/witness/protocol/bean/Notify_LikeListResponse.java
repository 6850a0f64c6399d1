/*
 * Holds a page of Notify_Like items; nextID goes back as the next request's id_from.
 */
package net.bravilix.witness.protocol.bean;

import java.util.List;
import net.bravilix.witness.protocol.json_obj.Notify_Like;

/**
 * One page of like notifications; nextID is the id past the page.
 */
public class Notify_LikeListResponse extends Response {

	List<Notify_Like> likes;
	long nextID;

	public List<Notify_Like> getLikes() {
		return likes;
	}

	public long getNextID() {
		return nextID;
	}

}
