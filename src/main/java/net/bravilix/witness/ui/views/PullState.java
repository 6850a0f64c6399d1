package net.bravilix.witness.ui.views;

/**
 * Stages of a pull-down gesture on the list header, from idle to release.
 */
enum PullState {

	/** To indicate the state where no pull activity has started yet **/
	IDLE,

	/**
	 * To indicate the state where the pull activity has started and in progress. The release to refresh view is not shown yet
	 **/
	PULLING_DOWN,

	/** To indicate the state where the pull activity has completed and the header is completely visible **/
	RELEASE_TO_REFRESH;
}
