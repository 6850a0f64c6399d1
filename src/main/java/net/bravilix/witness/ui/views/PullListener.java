package net.bravilix.witness.ui.views;

/**
 * Callbacks from the pull list for refresh and load-more requests.
 */
public interface PullListener {

	/**
	 * Called when the list has been pulled down to reveal the header and an activity has been triggered to fetch the latest data
	 **/
	void onRefresh();
	
	void onLoadMore();
}
