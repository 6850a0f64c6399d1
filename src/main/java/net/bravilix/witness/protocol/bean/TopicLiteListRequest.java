/*
 * Request body that collects topic ids in insertion order; put appends, so a tid put twice is sent
 * twice.
 */
package net.bravilix.witness.protocol.bean;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.protocol.json_obj.TopicTiny;

/**
 * Asks for the summaries of the topics put in, by tid.
 */
public class TopicLiteListRequest extends Request {

	List<Long> tids = new ArrayList<Long>();

	public void put(long tid, TopicTiny tiny) {
		tids.add(tid);
	}

	public List<Long> getTids() {
		return tids;
	}

}
