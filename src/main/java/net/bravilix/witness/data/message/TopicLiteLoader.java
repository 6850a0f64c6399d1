/*
 * Overrides only answer(), so the summaries go into the topic storage on the same thread and just
 * before the normal handler call.
 */
package net.bravilix.witness.data.message;

import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.TopicLiteListRequest;
import net.bravilix.witness.protocol.bean.TopicLiteListResponse;

/**
 * Asks topic/lite for the summaries of the tids put in the request and keeps them in TopicCache
 * before the handler, which may be null (a prefetch), gets them.
 */
public class TopicLiteLoader extends NetworkTask {

	public TopicLiteLoader(TopicLiteListRequest request, ResponseHandler handler) {
		super(ServerConfig.getUrlTopicLite(), request, TopicLiteListResponse.class, handler);
	}

	@Override
	void answer() {
		// Stores whatever was parsed, without checking the result code; after an error response is
		// null and nothing is stored.
		if (!cancelled && response != null) {
			AppState.getInstance().getStorage().putLites(((TopicLiteListResponse) response).getTopics());
		}
		super.answer();
	}
}
