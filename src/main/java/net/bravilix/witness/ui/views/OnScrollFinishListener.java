/*
 * Package-private callback that SmoothScroller calls when its scroll animation stops.
 */
package net.bravilix.witness.ui.views;

interface OnScrollFinishListener {
	void onScrollFinish();

}
