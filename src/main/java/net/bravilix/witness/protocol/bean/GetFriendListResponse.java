/*
 * Carries a page of Friend rows parsed from JSON; uid_next is passed back as the next request's
 * uid_from to fetch the following page.
 */
package net.bravilix.witness.protocol.bean;

import java.util.List;

import net.bravilix.witness.data.db.bean.Friend;

/**
 * One page of a relation list; uid_next is the cursor past the page (0 at the end).
 */
public class GetFriendListResponse extends Response {

	List<Friend> relations;
	long uid_next;

	public List<Friend> getRelations() {
		return relations;
	}

	public long getUid_next() {
		return uid_next;
	}

}
