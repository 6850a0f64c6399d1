/*
 * Holds a page of ReplySub items; remain_bot and remain_top count those still unloaded on each
 * side, and are 0 when the answer omits them.
 */
package net.bravilix.witness.protocol.bean;

import java.util.List;
import net.bravilix.witness.protocol.json_obj.ReplySub;

/**
 * One page of sub replies, with the counts left below and above it.
 */
public class ReplySubListResponse extends Response {

	List<ReplySub> replySubs;
	int remain_bot;
	int remain_top;

	public List<ReplySub> getReplySubs() {
		return replySubs;
	}

	public int getRemain_bot() {
		return remain_bot;
	}

	public int getRemain_top() {
		return remain_top;
	}

}
