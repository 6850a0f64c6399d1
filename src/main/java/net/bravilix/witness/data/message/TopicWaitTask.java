/*
 * Replaces load() with a poll of the shared cache status, so no network call is made; answer() and
 * the main-thread delivery stay as in NetworkTask.
 */
package net.bravilix.witness.data.message;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.topic.TopicCacheState;
import net.bravilix.witness.data.topic.TopicCacheStatus;
import net.bravilix.witness.protocol.bean.TopicTinyListResponse;

/**
 * Waits while the topic cache is Loading, then answers (error 0, the given request) with a
 * TopicTinyListResponse whose one section holds the merged topics of the area (none after a Fail).
 */
public class TopicWaitTask extends NetworkTask {

	public TopicWaitTask(Object request, ResponseHandler handler) {
		// The url is null because load() never sends.
		super(null, request, TopicTinyListResponse.class, handler);
	}

	@Override
	void load() {
		TopicCacheState state = AppState.getInstance().getStorage().getState();
		// Polls every 100 ms; cancelling ends the wait, and an interrupt returns with no response
		// set.
		while (state.getStatus() == TopicCacheStatus.Loading && !cancelled) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		Map<String, Object> merged = new HashMap<String, Object>();
		merged.put("result", 100);
		// Built as a map and converted by the shared mapper, so the answer has the shape of a
		// parsed server reply: result 100 and one section holding the topics.
		merged.put("sectionTopics", Collections.singletonList(Collections.singletonMap("topics", state.mergeTopics())));
		response = mapper.convertValue(merged, TopicTinyListResponse.class);
		error = 0;
	}
}
