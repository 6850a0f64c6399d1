/*
 * Calls ChatActivity.loadMoreMessages when the user scrolls up (dy < 0) with the first item
 * visible, more history remains, and no load is pending.
 */
package net.bravilix.witness.ui.activity;

import android.support.v7.widget.RecyclerView;

class ChatScrollListener extends RecyclerView.OnScrollListener {
	
	final ChatActivity activity;
	
	ChatScrollListener(ChatActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		if (activity.layoutManager.findFirstVisibleItemPosition() == 0 && activity.hasMore && dy < 0) {
			// Ask for more data.
			if(activity.loader == null)
				activity.loadMoreMessages();
		}
	}
	
}
