/*
 * Runs a one-to-one chat with the friend whose uid arrives in the intent. init looks up the
 * friend, builds the list and keyboard, requests the newest history page, registers a receiver for
 * sent and received messages, and marks the session read. History pages come back through
 * onResponse and are prepended. ChatScrollListener asks for older pages, with loader acting as the
 * in-flight flag and hasMore as the stop flag. Package helper classes read and write these
 * package-private fields directly.
 */
package net.bravilix.witness.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.utils.EmoticonsUtils;
import com.push.PushManager;
import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.db.DatabaseManager;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.db.bean.Message;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.FriendManager;
import net.bravilix.witness.data.message.MessageLoader;
import net.bravilix.witness.data.message.MessageQueue;
import net.bravilix.witness.ui.base.BaseLoadActivity;
import net.bravilix.witness.ui.adapter.ChatMessageAdapter;

import org.simple.eventbus.EventBus;

@LayoutRes(layoutId = R.layout.activity_chat)
public class ChatActivity extends BaseLoadActivity implements ResponseHandler {

	/**
	 * Uid of the chat in the foreground: set in onStart and null after onStop.
	 */
	public static Long activeUid;

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;

	@BindView(viewId = R.id.title_text)
	TextView titleText;

	@BindView(viewId = R.id.profile, clickable = true)
	View profileButton;
	
	@BindView(viewId = R.id.kv_bar)
	XhsEmoticonsKeyBoardBar keyboardBar;

	@BindView(viewId = R.id.messageList)
	RecyclerView messageList;

	long uid;

	Friend friend;

	ChatMessageAdapter adapter;

	LinearLayoutManager layoutManager;

	BroadcastReceiver receiver;

	boolean hasMore = true;

	MessageLoader loader = null;

	/**
	 * Clears unread state both in the cache and in the message table, setting unread to 0 on every
	 * row whose session column equals the id. A chat's session id is the friend's uid.
	 */
	final void markSessionRead(long sessionID) {
		AppState.getInstance().getCacheState().markRead(sessionID);

		String where = String.format("%s=?",
				"session");
		String[] whereArgs = new String[] { ""
				+ sessionID };
		DatabaseManager.getInstance().updateColumn(
				DatabaseManager.getInstance().messageTable,
				where,
				whereArgs,
				"unread",
				"0");
	}

	/**
	 * Registered from init and removed in onDestroy, where the null check covers a screen that
	 * finished before init reached this point.
	 */
	private void registerMessageReceiver() {
		receiver = new MessageReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("message_received");
		intentFilter.addAction("message_sent");
		registerReceiver(receiver, intentFilter);
	}

	private void initMessageList() {
		adapter = new ChatMessageAdapter(this);
		adapter.setSelf(AppState.getInstance().getUserInfo());
		adapter.setFriend(friend);

		// The list is not reversed, so index 0 is the oldest message at the top and new messages
		// go at the end.
		layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		messageList.setLayoutManager(layoutManager);
		messageList.setAdapter(adapter);
		messageList.setOnScrollListener(new ChatScrollListener(this));
	}

	private void initKeyboard() {
		keyboardBar.setBuilder(EmoticonsUtils.getSimpleBuilder(this));
		
		keyboardBar.getEmoticonsPageView().addIViewListener(new ChatEmoticonsListener(this));
		
		keyboardBar
				.setOnKeyBoardBarViewListener(new ChatKeyboardListener(this));
	}

	@Override
	protected void beforeInit() {

	}

	@Override
	public void onResponse(int requestType, Object requestData, Object result) {
		
		if(result == null) return;
		if(result instanceof ArrayList<?>) {
			loader = null;
			@SuppressWarnings("unchecked")
			List<Message> messages = (List<Message>) result;
			if (messages.size() > 0) {
				
				// Messages still marked as sending but no longer queued have failed
				for(Message message : messages) {
					if(message.getStatus() == Message.MessageStatus.MESSAGE_STATUS_SENDING.ordinal()) {
						if(!MessageQueue.getInstance().isPending(message.getId()))
							message.setStatus(Message.MessageStatus.MESSAGE_STATUS_FAIL.ordinal());
					}
				}
				// The count taken before inserting tells a first load apart from an older page. On
				// a first load, 20 messages land at 0..19 and the view jumps to 19, the newest.
				// Later, with 20 shown and 15 older prepended, scrolling to 15 keeps the former
				// top message in view.
				int itemCount = adapter.getItemCount();
				adapter.addAll(messages, 0);

				if(itemCount == 0) {
					layoutManager.scrollToPosition(adapter.getItemCount() - 1);
					messageList.scrollToPosition(adapter.getItemCount() - 1);
				} else {
					layoutManager.scrollToPosition(messages.size());
				}

			} else {
				// An empty page means there is no older history, which stops ChatScrollListener
				// from asking for more.
				hasMore = false;
			}
		}
	}

	@Override
	protected void init() {

		// -1 is the default when the extra is missing. An unknown uid finishes the screen before
		// any view or receiver is set up.
		uid = getIntent().getLongExtra("uid", -1);
		friend = FriendManager.getInstance().getFriend(uid);
		if (friend == null) {
			FileLogger.logError("ChatActivity", "userinfo null:" + uid);
			finish();
			return;
		}

		titleText.setText(friend.getNickname());
		initMessageList();
		initKeyboard();

		loadMoreMessages();

		registerMessageReceiver();

		markSessionRead(uid);
	}

	/**
	 * Uses the time of the oldest shown message, at index 0, as the cursor. When the list is empty
	 * it uses Long.MAX_VALUE, so the first request starts from the newest messages. The loader
	 * stays set until onResponse receives a list.
	 */
	public void loadMoreMessages() {

		long lastTime = Long.MAX_VALUE;
		if (adapter.getMessages().size() > 0) {
			Message lastMessage = adapter.getMessages().get(0);
			lastTime = lastMessage.getTime();
		}

		loader = new MessageLoader(lastTime, uid, this);
		loader.load();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (profileButton == v) {
			Intent intent = new Intent(this, ViewUserInfoActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("from_chat", true);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().post("message_readed");

		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Only a notification for a different, nonzero uid replaces the screen: this chat finishes and
	 * a fresh one starts for that uid. A notification for this same chat, or any other intent,
	 * leaves the screen unchanged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			String from = intent.getStringExtra("from");
			FileLogger.logWarn("ChatActivity", "from:" + from);
			if (TextUtils.equals(from, "notification")) {
				long chatUID = intent.getLongExtra("uid", 0);
				if (chatUID != 0 && chatUID != uid) {
					finish();

					intent = new Intent(this, ChatActivity.class);
					intent.putExtra("uid", chatUID);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		activeUid = uid;

		PushManager.getInstance().register(Long.valueOf(111L));
	}

	@Override
	protected void onStop() {
		super.onStop();
		activeUid = null;
	}
}
