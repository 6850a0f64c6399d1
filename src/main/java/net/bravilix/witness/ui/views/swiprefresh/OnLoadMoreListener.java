/*
 * Callback that SwipeRefreshListView calls at most once per load-more round, from its list's
 * scroll listener.
 */
package net.bravilix.witness.ui.views.swiprefresh;

/**
 * Told when a SwipeRefreshListView with load-more on is scrolled to its last row.
 */
public interface OnLoadMoreListener {
	void onLoadMore();
}
