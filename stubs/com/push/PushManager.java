// Stands in for the push vendor's notification helper (com.push.PushManager), which no registry serves:
// it shows or clears the app's status-bar notifications.
package com.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PushManager {

	private static final PushManager instance = new PushManager();
	private static final String CHANNEL = "push";

	private Context context;

	public static PushManager getInstance() {
		return instance;
	}

	public void start(Context context, Long userId) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setUserId(Long userId) {
	}

	/** The screen showing notifications of this id is on: its notification goes. */
	public void register(Long id) {
		cancelNotification(id);
	}

	public void sendCommand(long id) {
		cancelNotification(id);
	}

	public void cancelNotification(Long id) {
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id.intValue());
		}
	}

	/** Chat and system messages (types 7, 8) go under id 111, the rest under 110. */
	public void showNotification(Context context, PushMessage message) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// A message from someone opens that conversation, any other the home screen; an open one
		// gets the tap through onNewIntent.
		Intent intent = new Intent().setClassName(context, context.getPackageName()
				+ (message.sender != 0 ? ".ui.activity.ChatActivity" : ".ui.activity.MainActivity"))
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("from", "notification");
		intent.putExtra("type", message.type);
		intent.putExtra("uid", message.sender);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(message.title)
				.setContentText(message.content)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(message.type == 7 || message.type == 8 ? 111 : 110, builder.build());
	}
}
