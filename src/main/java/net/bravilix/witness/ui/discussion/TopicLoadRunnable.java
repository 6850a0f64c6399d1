/*
 * Hands a finished topic response to MapFragment: it stops the refresh animation and shows the
 * response's topics. The finally block clears the fragment's pendingLoad even if the cast or the
 * display throws. The stored request is never read by run.
 */
package net.bravilix.witness.ui.discussion;

import net.bravilix.witness.protocol.bean.TopicLiteListResponse;

/**
 * 展示主题到地图上
 *
 * 
 */
class TopicLoadRunnable implements Runnable {
	Object request;
	Object response;
	final MapFragment fragment;

	TopicLoadRunnable(MapFragment fragment, Object request, Object response) {
		this.fragment = fragment;
		this.request = request;
		this.response = response;
	}

	@Override
	public void run() {
		try {

			fragment.stopRefreshAnimation();
			TopicLiteListResponse liteResponse = (TopicLiteListResponse) this.response;
			fragment.showTopics(liteResponse.getTopics());

		} finally {
			fragment.pendingLoad = null;

		}
	}

}
