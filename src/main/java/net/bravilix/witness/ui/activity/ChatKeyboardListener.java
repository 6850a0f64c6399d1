/*
 * Handles ChatActivity's keyboard bar. When the keyboard or the emoticon panel state equals 1, it
 * scrolls to the newest message. On send, it builds a text message from the current user to the
 * open session, queues it, and appends it to the list.
 */
package net.bravilix.witness.ui.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.keyboard.XhsEmoticonsKeyBoardBar;

import net.bravilix.witness.data.db.bean.Message;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.MessageQueue;

class ChatKeyboardListener implements XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener {
	
	final ChatActivity activity;
	
	ChatKeyboardListener(ChatActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void OnKeyBoardStateChange(int keyboardState, int panelState, int height) {
		Log.d("ChatActivity", String.format("OnKeyBoardStateChange key:%d,pal:%d,h:%d", keyboardState,panelState,height));
		if (keyboardState == 1
				|| panelState == 1) {
			// Posting defers the scroll to a later turn of the message loop, after the keyboard's
			// layout change has been handled.
			new Handler().post(new ScrollToLastRunnable(this));
		}
	}

	@Override
	public void OnSendBtnClick(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			
			activity.keyboardBar.clearEditText();
			
			Message message = new Message();
			message.setSender(AppState.getInstance().getUid());
			
			// The session is the friend's uid, which is the value MessageReceiver filters on and
			// markSessionRead clears.
			message.setSession(activity.uid);
			message.setType(Message.MessageType.MESSAGE_TYPE_TEXT.value);
			message.setContent(msg);

			// send message
			MessageQueue.getInstance().send(message, true);
			
			// The old item count is the index the new message takes: with 10 shown, the target is
			// 10 and the add below places the message at index 10.
			activity.messageList.smoothScrollToPosition(activity.adapter.getItemCount());
			
			activity.adapter.add(message);
		}
	}
}
