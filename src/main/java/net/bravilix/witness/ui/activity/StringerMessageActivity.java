/*
 * Shows the cached recent conversations from AppState in a compact RecentMessageAdapter. A
 * broadcast receiver for the "message_sent" and "message_received" actions refreshes the list
 * while the activity lives. onResume refreshes too and closes the screen when nothing is left.
 * Destroying the activity unregisters the receiver and then posts "message_readed" on the default
 * EventBus.
 */
package net.bravilix.witness.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.data.chat.ConversationItem;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.RecentMessageData;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.adapter.RecentMessageAdapter;
import net.bravilix.witness.ui.adapter.RecentMessageListener;

import org.simple.eventbus.EventBus;

@LayoutRes(layoutId = R.layout.activity_stringer_messages)
public class StringerMessageActivity extends BaseActivity implements RecentMessageListener {

	@BindView(viewId = R.id.title_text)
	TextView titleText;
	@BindView(viewId = R.id.back, clickable = true)
	View backView;
	@BindView(viewId = R.id.recycleView, clickable = true)
	RecyclerView recyclerView;

	@BindView(viewId = R.id.empty_view_root)
	View emptyViewRoot;

	RecentMessageData messages;

	RecentMessageAdapter adapter;
	LinearLayoutManager layoutManager;

	BroadcastReceiver messageReceiver;

	public StringerMessageActivity() {
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		}
	}

	@Override
	public void initViews() {
		// The empty view stays hidden. An empty list instead leads to the list being hidden or the
		// activity finishing.
		emptyViewRoot.setVisibility(View.GONE);
		titleText.setText(R.string.stringer_message_title);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new RecentMessageAdapter(this, this);
		adapter.setCompact(true);

		messages = AppState.getInstance().getCacheState();
		adapter.setData(messages);
		recyclerView.setAdapter(adapter);

	}

	@Override
	public void onChatItemChanged(ConversationItem chatItem) {
		// The adapter was given this activity as its listener in initViews, so it reports item
		// changes here.
		if (adapter.getItemCount() == 0) {
			recyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerMessageReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter is null until initViews has run, so the refresh and the empty check apply only
		// once the list is set up.
		if (adapter != null) {
			adapter.refresh();
			// Repeated registration is harmless: registerMessageReceiver registers only while
			// messageReceiver is null, so onCreate and every onResume together leave one receiver.
			registerMessageReceiver();

			// When the refresh leaves 0 items, the screen closes instead of showing a blank list.
			if (adapter.getItemCount() == 0) {
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterMessageReceiver();
		EventBus.getDefault().post("message_readed");
	}

	public void registerMessageReceiver() {
		if (messageReceiver == null) {
			messageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (TextUtils.equals("message_sent", intent.getAction())) {
						adapter.refresh();
					} else if (TextUtils.equals("message_received", intent.getAction())) {
						adapter.refresh();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("message_received");
			filter.addAction("message_sent");
			registerReceiver(messageReceiver, filter);
		}
	}

	public void unregisterMessageReceiver() {
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
			// Clearing the field lets a later registerMessageReceiver create and register a new
			// receiver.
			messageReceiver = null;
		}
	}
}
