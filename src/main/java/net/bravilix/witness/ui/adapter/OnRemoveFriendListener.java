/*
 * Callback a friend list row uses to report a removal.
 */
package net.bravilix.witness.ui.adapter;

import net.bravilix.witness.data.db.bean.Friend;

/**
 * Told when the remove button of a user's row is pressed.
 */
public interface OnRemoveFriendListener {
	void onRemove(Friend friend);
}
