/*
 * Only the database work runs on the new thread; merging into the shared RecentMessageData and the
 * handler call happen on the main thread, so that cache is written from there. For each session
 * row it counts the unread messages whose sender equals the session id, then fetches the one
 * message the row names as last.
 */
package net.bravilix.witness.data.message;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.db.DatabaseManager;
import net.bravilix.witness.data.db.bean.LastMessage;
import net.bravilix.witness.data.db.bean.Message;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.RecentMessageData;

/**
 * Loads the recent conversations from the local database into AppState's RecentMessageData (each
 * session's last message, its unread count: the partner's messages not yet read) and answers that
 * data on the main thread.
 */
public class RecentMessageRequest {

	final Object request;
	final ResponseHandler handler;

	public RecentMessageRequest(Object request, ResponseHandler handler) {
		this.request = request;
		this.handler = handler;
	}

	public void execute() {
		final DatabaseManager db = DatabaseManager.getInstance();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// Rows come ordered by the id of their last message, ascending, and are put into
				// the cache in that order.
				final List<LastMessage> sessions = db.query(LastMessage.class, db.database, null, null, null,
						null, null, "last_message ASC");
				final List<Message> messages = new ArrayList<Message>();
				for (LastMessage lm : sessions) {
					String session = String.valueOf(lm.getSession());
					// Both parameters are the session id: in a session the partner's messages have
					// the session as sender, so one's own unread rows are not counted.
					Cursor c = db.database.rawQuery(
							"SELECT COUNT(*) FROM message WHERE session=? AND sender=? AND unread=1",
							new String[] { session, session });
					// An empty cursor counts as 0; the cursor is closed before the next session's
					// query.
					lm.setUnread(c.moveToFirst() ? c.getInt(0) : 0);
					c.close();
					// A last_message id with no matching row adds nothing, so the messages list
					// may be shorter than the sessions list.
					messages.addAll(db.query(Message.class, db.database, null, "_id=?",
							new String[] { String.valueOf(lm.getLast_message()) }, null, null, null));
				}
				main.post(new Runnable() {
					public void run() {
						RecentMessageData data = AppState.getInstance().getCacheState();
						for (LastMessage lm : sessions) {
							data.putLastMessage(lm);
						}
						for (Message m : messages) {
							data.cacheMessage(m);
						}
						// The error code is always 0 and the caller's request object is echoed
						// back.
						handler.onResponse(0, request, data);
					}
				});
			}
		}, "RecentMessageRequest").start();
	}
}
