/*
 * A plain bean whose field names are the last_message columns, so DatabaseManager fills and stores
 * it by reflection, and RecentMessageData keeps one per session.
 */
package net.bravilix.witness.data.db.bean;

/**
 * A conversation's row of the last-message table: the session (the partner's uid), the id of its
 * latest message, its unread count and whether I have answered in it.
 */
public class LastMessage {

	/**
	 * Primary key of the table.
	 */
	long session;
	/**
	 * Holds the message's row id, not its text; the message itself is found in the message table
	 * or in RecentMessageData.
	 */
	long last_message;
	/**
	 * Raised by one for each received message in RecentMessageData and set to 0 by markRead.
	 */
	int unread;
	int haveresponse;

	public long getSession() {
		return session;
	}

	public void setSession(long session) {
		this.session = session;
	}

	public long getLast_message() {
		return last_message;
	}

	public void setLast_message(long last_message) {
		this.last_message = last_message;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public void setHaveresponse(int haveresponse) {
		this.haveresponse = haveresponse;
	}
}
