/*
 * Turns push broadcasts into stored chat messages and notifications. onReceive parses the JSON
 * payload of a message broadcast into a Message and drops it if its session is black-listed.
 * Otherwise it stores the message and updates its session. It then calls handleReceivedMessage
 * directly when the sender is a known friend or the session is 0, and otherwise only after
 * fetching and saving the sender's profile. handleReceivedMessage caches the message, rebroadcasts
 * it in-app as "message_received", and shows a notification unless the user's notify bits or the
 * open chat rule it out. Presence broadcasts are only logged.
 */
package com.selrerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.push.PushMessage;
import com.push.PushManager;

import com.fenlevo.utils.FileLogger;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.db.DatabaseManager;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.FriendManager;
import net.bravilix.witness.data.message.MessageQueue;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.db.bean.Message;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ChangeFriendListRequest;
import net.bravilix.witness.protocol.bean.GetUserInfoRequest;
import net.bravilix.witness.protocol.bean.GetUserInfoResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.protocol.json_obj.SelreRixMessage;
import net.bravilix.witness.ui.activity.ChatActivity;

import io.selrerix.android.manager.SelreRixManager;

import org.json.JSONException;

public class SelreRixReceiver extends BroadcastReceiver {
	/*
	 * 处理收到的云巴消息
	 */
	final void handleReceivedMessage(Message message, Friend friend) {

		// Cached before the friend lookup, so the message reaches the cache even when no friend is
		// found and nothing is broadcast or notified.
		AppState.getInstance().getCacheState().addMessage(message);

		// 把新消息广播到应用程序的各个地方
		if (friend == null) {
			// With a null friend, which is the session-0 path from onReceive, the sender is looked
			// up again; if it is still unknown the method ends after caching.
			friend = FriendManager.getInstance().getFriend(
					message.getSender());
		}
		if (friend != null) {
			Intent intent = new Intent();
			intent.setAction("message_received");
			intent.putExtra("message", message);
			App.getInstance().sendBroadcast(intent);

			// 显示通知栏
			PushMessage pushMessage = new PushMessage();
			// Type 7 is the default notification type; server messages switch it to 8 below.
			pushMessage.type = 7;
			pushMessage.title = App.getInstance().getResources().getString(R.string.app_name);
			if (friend != null
					&& !TextUtils.isEmpty(friend.getNickname())) {
				// Content is set here only when the friend has a nickname; server and follow
				// messages overwrite it further down.
				pushMessage.content = App
						.getInstance()
						.getString(R.string.someone_send_a_message,
								friend.getNickname());
			}

			// With no user info, notify is 0, so notifyNewMessage is false and no notification is
			// shown.
			int notify = AppState.getInstance().getUserInfo() == null ? 0
					: AppState.getInstance().getUserInfo().getNotify();
			// Example: notify=0x21 turns on new-message and stranger alerts but not follow alerts,
			// so a follow message is cached and broadcast but not shown in the notification bar.
			boolean notifyNewMessage = (notify & 0x1) != 0;
			boolean notifyFollowing = (notify & 0x40) != 0;
			boolean notifyStranger = (notify & 0x20) != 0;
			
			FileLogger.logDebug("SelreRixReceiver", String.format("notify=%x", notify));

			// Any one of these suppresses the notification: the new-message bit is off; a follow
			// message arrives with the follow bit off; or the sender's type is neither friend nor
			// following and the stranger bit is off.
			if (!notifyNewMessage 
					|| (!notifyFollowing && message.getType() == Message.MessageType.MESSAGE_TYPE_FOLLOW.value)
					|| (!notifyStranger 
							&& friend.getType() != Friend.Type.TYPE_FRIEND.value 
							&& friend.getType() != Friend.Type.TYPE_FOLLOWING.value)) {
				// 不在通知栏上显示
			} else if (ChatActivity.activeUid == null
					|| ChatActivity.activeUid.longValue() != message.getSender()) {

				// Reached only when no chat is active or the active chat's uid differs from the
				// sender, so messages from the chat currently open raise no notification.
				pushMessage.sender = message.getSender();

				if (message.getType() == Message.MessageType.MESSAGE_TYPE_SERVER.value) {
					pushMessage.type = 8;

					String name = App.getInstance().getString(
							R.string.system_manager);
					pushMessage.content = App.getInstance().getString(
							R.string.someone_send_a_message,
							name);
				} else if (friend.getType() == Friend.Type.TYPE_FRIEND.value
						|| friend.getType() == Friend.Type.TYPE_FOLLOWING
								.value) {
				}

				// A follow message also records the sender as a follower through FriendManager;
				// this runs only on the notification path, so it does not happen when
				// notifications are suppressed or the sender's chat is open.
				if (message.getType() == Message.MessageType.MESSAGE_TYPE_FOLLOW.value) {
					pushMessage.content = App.getInstance().getString(R.string.you_are_followed);
					FriendManager.getInstance().updateRelation(
							Friend.Type.TYPE_FOLLOWER.value,
							ChangeFriendListRequest.Action.ADD.value,
							friend.getUid(), friend);
				}

				PushManager.getInstance().showNotification(App.getInstance(), pushMessage);
			}
		}
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d("SelreRixReceiver", intent.getAction());

		if (SelreRixManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			String topic = intent.getStringExtra(SelreRixManager.MQTT_TOPIC);
			String msg = intent.getStringExtra(SelreRixManager.MQTT_MSG);
			StringBuilder showMsg = new StringBuilder();
			showMsg.append("Received message from server: ")
					.append(SelreRixManager.MQTT_TOPIC).append(" = ").append(topic).append(" ");
			showMsg.append(SelreRixManager.MQTT_MSG).append(" = ").append(msg);
			FileLogger.logDebug("SelreRixReceiver",
					"received a message" + topic + "," + msg);
			// An empty payload is ignored entirely and nothing is stored.
			if (!TextUtils.isEmpty(msg)) {
				final Message message = new Message();
				// The time comes from the device clock at receipt, not from the payload, and every
				// message starts as MESSAGE_STATUS_OK.
				message.setTime(System.currentTimeMillis());
				message.setStatus(Message.MessageStatus.MESSAGE_STATUS_OK
						.ordinal());
				try {
					SelreRixMessage msgJson = new SelreRixMessage(msg);
					// Sender and session are both the payload's from field, so the session is the
					// other party's uid.
					message.setSender(msgJson.getFrom());
					message.setSession(msgJson.getFrom());
					message.setContent(msgJson.getContent());
					message.setType(msgJson.getType());
				} catch (JSONException e) {
					// A payload that fails to parse is logged and dropped before any storage.
					FileLogger.logError("SelreRixReceiver",
							"received a error message:" + msg);
					return;
				}

				// Black-listed sessions are logged and dropped: not stored, cached or notified.
				if (FriendManager.getInstance().getBlackIds()
						.contains(message.getSession())) {
					FileLogger.logWarn("SelreRixReceiver", "in black!" + message.getSession());
				} else {

					long messageId = DatabaseManager.getInstance().insert(
							message, DatabaseManager.getInstance().messageTable);
					// A negative id means the insert failed; the message then has no id and the
					// session is not updated, but it still goes on to caching and notification
					// below.
					if (messageId >= 0) {
						message.setId(messageId);
						MessageQueue.getInstance().updateSession(message);
					} else {
						FileLogger.logError("SelreRixReceiver", "unable to insert message");
					}

					Friend friend = FriendManager.getInstance()
							.getFriend(
									message.getSender());
					// Session 0 takes the direct path even without a friend record.
					if (friend != null || message.getSession() == 0) {
						// user in friend list, process directly
						handleReceivedMessage(message, friend);
					}else {
						// retrieve the friend info
	
						GetUserInfoRequest request = new GetUserInfoRequest();
						request.setUserid(message.getSession());
						NetworkTask task = new NetworkTask(
								ServerConfig.getUrlGetUserInfo(),
								request,
								GetUserInfoResponse.class,
								new ResponseHandler() {
	
									@Override
									public void onResponse(int requestCode, Object requestObject,
											Object responseObject) {
										Response response = (Response) responseObject;
										// Only result code 100 counts as success; a null or other
										// response means the message, already stored, is never
										// cached or notified.
										if (response != null && response.getResult() == 100) {
											if (response instanceof GetUserInfoResponse) {
												GetUserInfoResponse info = (GetUserInfoResponse) responseObject;
												UserInfo userInfo = info
														.getUserinfo();
												Friend contact = new Friend();
												// The avatar falls back to getAvatar_d when
												// getAvatar is empty.
												if (TextUtils.isEmpty(userInfo
														.getAvatar()))
													contact.setAvatar(userInfo
															.getAvatar_d());
												else
													contact.setAvatar(userInfo
															.getAvatar());
												contact.setNickname(userInfo
														.getNickname());
												contact.setGender(userInfo
														.getGender());
												contact.setDescription(userInfo
														.getDescription());
												contact.setType(userInfo.getRelation());
												contact.setUid(message.getSender());
												// A null blacklist value is stored as 0.
												contact.setBlack(userInfo.getBlacklist() == null ? 0 : userInfo.getBlacklist());
												// The new contact is saved to the friend table and
												// then passed straight to handleReceivedMessage, so
												// the notification uses the fetched nickname and
												// relation.
												DatabaseManager.getInstance().insert(contact, DatabaseManager.getInstance().friendTable);
	
												handleReceivedMessage(message, contact);
											}
										}
									}
								});
						task.start();
					}
				}
			}

		} else if (SelreRixManager.PRESENCE_RECEIVED_ACTION
				.equals(intent.getAction())) {
			// Presence broadcasts are only written to Logcat; nothing is stored.
			String topic = intent.getStringExtra(SelreRixManager.MQTT_TOPIC);
			String msg = intent.getStringExtra(SelreRixManager.MQTT_MSG);

			StringBuilder showMsg = new StringBuilder();
			showMsg.append("Received message presence: ")
					.append(SelreRixManager.MQTT_TOPIC).append(" = ").append(topic).append(" ");
			showMsg.append(SelreRixManager.MQTT_MSG).append(" = ").append(msg);
			Log.d("DemoReceiver", showMsg.toString());
		}

	}

}
