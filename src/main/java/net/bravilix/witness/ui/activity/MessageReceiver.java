/*
 * Receiver that ChatActivity registers for "message_sent" and "message_received". A sent result
 * updates the status of the matching adapter item by message id, using 0 when the id is missing. A
 * received message is appended, scrolled into view and its session marked read, but only when it
 * belongs to the open chat's uid.
 */
package net.bravilix.witness.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.bravilix.witness.data.db.bean.Message;

class MessageReceiver extends BroadcastReceiver {
	final ChatActivity activity;
	MessageReceiver(ChatActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		if (TextUtils.equals("message_sent",
				intent.getAction())) {
			long messageID = intent.getLongExtra(
					"message_ID", 0);
			int code = intent.getIntExtra("result", 0);

			activity.adapter.updateStatus(messageID, code);

		} else if (TextUtils.equals(
				"message_received",
				intent.getAction())) {

			Message message = intent
					.getParcelableExtra("message");

			if (message.getSession() == activity.uid) {

				activity.adapter.add(message);
				activity.messageList.smoothScrollToPosition(activity.adapter.getItemCount() - 1);

				activity.markSessionRead(message
						.getSession());
			}
		}
	}
}
