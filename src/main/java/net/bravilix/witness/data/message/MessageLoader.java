/*
 * Runs the page query on a new thread started by each load() call, then posts the result to the
 * main looper, so the handler never runs on the worker thread. The loader object itself is passed
 * back as the request, which lets a caller tell its pages apart.
 */
package net.bravilix.witness.data.message;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.db.DatabaseManager;
import net.bravilix.witness.data.db.bean.Message;

/**
 * Reads one page of a conversation from the local database: the PAGE_SIZE messages of the session
 * older than beforeTime, answered oldest first (an ArrayList) on the main thread.
 */
public class MessageLoader {

	static final int PAGE_SIZE = 20;

	final long beforeTime;
	final long session;
	final ResponseHandler handler;

	public MessageLoader(long beforeTime, long session, ResponseHandler handler) {
		this.beforeTime = beforeTime;
		this.session = session;
		this.handler = handler;
	}

	public void load() {
		final DatabaseManager db = DatabaseManager.getInstance();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// Newest first with _id as tie-break, so rows sharing a time keep a stable order;
				// passing the time of the oldest message shown as beforeTime asks for the page
				// before it.
				List<Message> page = db.query(Message.class, db.database, null, "session=? AND time<?",
						new String[] { String.valueOf(session), String.valueOf(beforeTime) }, null, null,
						"time DESC, _id DESC LIMIT " + PAGE_SIZE);
				final ArrayList<Message> messages = new ArrayList<Message>(page);
				// Turns the newest-first page oldest first; e.g. times 9, 8, 7 become 7, 8, 9.
				Collections.reverse(messages);
				main.post(new Runnable() {
					public void run() {
						// The error code is always 0 here; an empty page arrives as an empty list.
						handler.onResponse(0, MessageLoader.this, messages);
					}
				});
			}
		}, "MessageLoader").start();
	}
}
