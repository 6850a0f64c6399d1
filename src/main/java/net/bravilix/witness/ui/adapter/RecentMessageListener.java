/*
 * Single-method callback whose implementer receives the conversation item whose row in the recent
 * list changed.
 */
package net.bravilix.witness.ui.adapter;

import net.bravilix.witness.data.chat.ConversationItem;

/**
 * Told when the rows of a RecentMessageAdapter have changed.
 */
public interface RecentMessageListener {
	void onChatItemChanged(ConversationItem chatItem);
}
