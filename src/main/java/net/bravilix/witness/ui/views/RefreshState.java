/*
 * Package-private states for a list that is idle, refreshing or loading more data.
 */
package net.bravilix.witness.ui.views;

enum RefreshState {
	IDLE, 
	REFRESHING, 
	LOADING_MORE;
}
