/*
 * Holds the user ids of one relation list as parsed; uids is null when the answer omits them.
 */
package net.bravilix.witness.protocol.bean;

import java.util.List;

/**
 * Answer to GetFriendIDListRequest: the ids of the list.
 */
public class GetFriendIDListResponse extends Response {

	List<Long> uids;

	public List<Long> getUids() {
		return uids;
	}

}
