package net.bravilix.witness.protocol.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bravilix.witness.protocol.json_obj.TopicTiny;

/**
 * Asks for the summaries of the topics put in, by tid. The tiny topics stay on the device.
 */
public class TopicLiteListRequest extends Request {

	List<Long> tids = new ArrayList<Long>();
	transient Map<Long, TopicTiny> tinies = new HashMap<Long, TopicTiny>();

	public void put(long tid, TopicTiny tiny) {
		tids.add(tid);
		tinies.put(tid, tiny);
	}

	public List<Long> getTids() {
		return tids;
	}

}
