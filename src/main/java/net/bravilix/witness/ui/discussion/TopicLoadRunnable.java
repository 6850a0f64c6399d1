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
	final MapFragment outer;

	TopicLoadRunnable(MapFragment outer, Object request, Object response) {
		this.outer = outer;
		this.request = request;
		this.response = response;
	}

	@Override
	public void run() {
		try {

			outer.stopRefreshAnimation();
			// The response must be a TopicLiteListResponse or this cast throws.
			TopicLiteListResponse response_ = (TopicLiteListResponse) this.response;
			outer.showTopics(response_.getTopics());

		} finally {
			// Cleared even when stopping the animation or showing topics throws.
			outer.pendingLoad = null;

		}
	}

}
