/*
 * Holds one conversation row's friend, last-message record and message as three separately
 * settable fields with plain getters, and nothing here checks that the three belong together or
 * are non-null.
 */
package net.bravilix.witness.data.chat;

import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.db.bean.LastMessage;
import net.bravilix.witness.data.db.bean.Message;

public class ConversationItem {

	LastMessage lastMessage;
	Friend friend;
	Message message;

	public LastMessage getLastMessage() {
		return lastMessage;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}

	public void setLastMessage(LastMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public Friend getFriend() {
		return friend;
	}

	public Message getMessage() {
		return message;
	}

}
