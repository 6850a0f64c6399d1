/*
 * The shared cache state turns Loading as soon as the loader is built, not when it runs, so a
 * TopicWaitTask created afterwards waits for this answer. With execute() the answer() override
 * runs on the main thread, so the cache is filled there before the handler is called.
 */
package net.bravilix.witness.data.message;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.common.OrderBy;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.topic.CachedSection;
import net.bravilix.witness.data.topic.TopicCache;
import net.bravilix.witness.data.topic.TopicCacheStatus;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.TopicTinyListRequest;
import net.bravilix.witness.protocol.bean.TopicTinyListResponse;
import net.bravilix.witness.protocol.json_obj.TopicTinyHolder;

/**
 * Asks topic/list for the topics of an area. The cache state is Loading until the answer, which is
 * stored in TopicCache (sections, request, sort, then Ready; Fail on an error) before the handler,
 * which may be null, gets it.
 */
public class TopicTinyLoader extends NetworkTask {

	public TopicTinyLoader(TopicTinyListRequest request, ResponseHandler handler) {
		super(ServerConfig.getUrlTopicTiny(), request, TopicTinyListResponse.class, handler);
		AppState.getInstance().getStorage().getState().setStatus(TopicCacheStatus.Loading);
	}

	@Override
	void answer() {
		if (!cancelled) {
			TopicCache cache = AppState.getInstance().getStorage();
			TopicTinyListRequest tinyRequest = (TopicTinyListRequest) request;
			// The sort comes from the request, not the answer, so the cached order is always the
			// one that was asked for.
			OrderBy order = OrderBy.fromValue(tinyRequest.getOrder_by());
			if (error == 0 && response != null && ((TopicTinyListResponse) response).getResult() == 100) {
				List<CachedSection> sections = new ArrayList<CachedSection>();
				List<TopicTinyHolder> holders = ((TopicTinyListResponse) response).getSectionTopics();
				// A null section list still counts as success: the state becomes Ready with an
				// empty section list.
				for (int i = 0; holders != null && i < holders.size(); i++) {
					cache.putTinyTopics(holders.get(i).getId(), holders.get(i).getTopics(), order);
					// The section read back after putTinyTopics gets the holder's section data and
					// the requested scale as its level.
					CachedSection section = cache.getSection(holders.get(i).getId());
					section.setSection(holders.get(i).getSection());
					section.setLevel(tinyRequest.getScale());
					sections.add(section);
				}
				// Request, sort and sections are replaced only on success; a failure keeps the
				// previous ones and changes just the status.
				cache.getState().setRequest(tinyRequest);
				cache.getState().setSort(order);
				cache.getState().setStatus(TopicCacheStatus.Ready);
				cache.getState().setSections(sections);
			} else {
				cache.getState().setStatus(TopicCacheStatus.Fail);
			}
		}
		super.answer();
	}
}
