/*
 * Keeps the sessions in a LinkedHashMap in order of last activity: cacheMessage removes a session
 * and puts it back, which moves it to the end, and getLastMessages reverses that order for
 * display. Unread counts live in the LastMessage objects; addMessage raises them, markRead clears
 * them, and getUnreadCount adds them up. Nothing in this class is written to storage.
 */
package net.bravilix.witness.data.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.bravilix.witness.data.db.bean.LastMessage;
import net.bravilix.witness.data.db.bean.Message;

/**
 * The recent conversations: per session its LastMessage (last message id, unread count), and the
 * messages seen in this run by id.
 */
public class RecentMessageData {

	/**
	 * Order is activity order, because a plain put of an existing session keeps its old place,
	 * while cacheMessage re-inserts the session at the end.
	 */
	final Map<Long, LastMessage> lastMessages = new LinkedHashMap<Long, LastMessage>();
	/**
	 * Keyed by message id, so ids must be set before caching; two messages that both have id 0
	 * overwrite each other.
	 */
	final Map<Long, Message> messages = new HashMap<Long, Message>();

	public LastMessage getLastMessage(long session) {
		return lastMessages.get(session);
	}

	public void putLastMessage(LastMessage lastMessage) {
		lastMessages.put(lastMessage.getSession(), lastMessage);
	}

	/** The sessions, the one with the latest message first. */
	public List<LastMessage> getLastMessages() {
		List<LastMessage> list = new ArrayList<LastMessage>(lastMessages.values());
		// Reverses a copy, so callers may change the returned list. Sessions added as A, B, C come
		// back as C, B, A.
		java.util.Collections.reverse(list);
		return list;
	}

	public Message getMessage(long id) {
		return messages.get(id);
	}

	/** Keeps m and makes it the last message of its session. */
	public void cacheMessage(Message m) {
		messages.put(m.getId(), m);
		// Removing first makes the put below move the session to the end. The same object is
		// reused, so its unread count carries over.
		LastMessage lm = lastMessages.remove(m.getSession());
		if (lm == null) {
			lm = new LastMessage();
			lm.setSession(m.getSession());
		}
		// Stores m's id, so m needs its database id before it is cached.
		lm.setLast_message(m.getId());
		lastMessages.put(m.getSession(), lm);
	}

	/** A received message: cached, and its session has one more unread. */
	public void addMessage(Message m) {
		cacheMessage(m);
		// Never null, because cacheMessage has just put it.
		LastMessage lm = lastMessages.get(m.getSession());
		lm.setUnread(lm.getUnread() + 1);
	}

	public void markRead(long session) {
		LastMessage lm = lastMessages.get(session);
		if (lm != null) {
			lm.setUnread(0);
		}
	}

	/**
	 * Example: sessions with 2 and 3 unread give 5.
	 */
	public int getUnreadCount() {
		int count = 0;
		for (LastMessage lm : lastMessages.values()) {
			count += lm.getUnread();
		}
		return count;
	}
}
