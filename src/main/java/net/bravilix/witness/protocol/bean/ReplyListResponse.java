/*
 * Parses a page of replies together with their sub replies, after which fillFloor numbers the sub
 * replies that arrived without a floor.
 */
package net.bravilix.witness.protocol.bean;

import java.util.List;

import net.bravilix.witness.protocol.json_obj.Reply;
import net.bravilix.witness.protocol.json_obj.ReplySub;

/**
 * One page of a topic's replies; rid_next is the cursor past the page (null or 0 at the end).
 */
public class ReplyListResponse extends Response {

	List<Reply> replies;
	/**
	 * A boxed Long, so an absent cursor stays null instead of becoming 0.
	 */
	Long rid_next;

	public List<Reply> getReplies() {
		return replies;
	}

	public Long getRid_next() {
		return rid_next;
	}

	/**
	 * Numbers the sub replies each reply carries that came without a floor, 1 for the first.
	 */
	public void fillFloor() {
		if (replies == null) {
			return;
		}
		for (Reply reply : replies) {
			List<ReplySub> subs = reply.getReplySubs();
			for (int i = 0; subs != null && i < subs.size(); i++) {
				// The floor becomes the index plus one, so floors [0, 5, 0] turn into [1, 5, 3]; a
				// second call changes nothing because no floor is 0 any more.
				if (subs.get(i).getFloor() == 0) {
					subs.get(i).setFloor(i + 1);
				}
			}
		}
	}

}
