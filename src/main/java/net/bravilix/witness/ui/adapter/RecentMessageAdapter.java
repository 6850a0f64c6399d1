/*
 * Builds its rows in refresh from a RecentMessageData. Each last message is joined with its Friend
 * from FriendManager and its Message, then followed users go to the full list and strangers to the
 * compact one. Strangers left out of the full list only add to strangersUnread, which adds one
 * extra row after the conversation rows. setCompact takes effect only at the next refresh or
 * setData. Holder.onClick reads the item bound to its row, where null marks the strangers' row.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.data.chat.ConversationItem;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.db.bean.LastMessage;
import net.bravilix.witness.data.db.bean.Message;
import net.bravilix.witness.data.manager.FriendManager;
import net.bravilix.witness.data.manager.RecentMessageData;
import net.bravilix.witness.ui.activity.ChatActivity;
import net.bravilix.witness.ui.activity.StringerMessageActivity;
import net.bravilix.witness.util.ImageDisplayHelper;

/**
 * The recent conversations, latest first. A conversation with a user I don't follow is a
 * stranger's: the full list folds them into one row opening StringerMessageActivity, the compact
 * list shows only them. A row opens the chat with its user.
 */
public class RecentMessageAdapter extends RecyclerView.Adapter<RecentMessageAdapter.Holder> {

	final Context context;
	final RecentMessageListener listener;
	RecentMessageData data;
	boolean compact;
	/**
	 * Holds the conversation rows in the order data gives them; the strangers' row is not part of
	 * this list.
	 */
	final List<ConversationItem> items = new ArrayList<ConversationItem>();
	/** The strangers' row of the full list: its unread count, or -1 when there is no such row. */
	int strangersUnread = -1;

	public RecentMessageAdapter(Context context, RecentMessageListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setData(RecentMessageData data) {
		this.data = data;
		refresh();
	}

	public void refresh() {
		items.clear();
		// Reset on every rebuild, so a refresh without strangers removes that row.
		strangersUnread = -1;
		if (data != null) {
			for (LastMessage lm : data.getLastMessages()) {
				ConversationItem item = new ConversationItem();
				item.setLastMessage(lm);
				// Null when FriendManager does not know the session's user.
				item.setFriend(FriendManager.getInstance().getFriend(lm.getSession()));
				item.setMessage(data.getMessage(lm.getLast_message()));
				// A user FriendManager does not know counts as a stranger, just like a known user
				// without the follow bit.
				boolean stranger = item.getFriend() == null
						|| (item.getFriend().getType() & Friend.Type.TYPE_FOLLOWING.value) == 0;
				// The compact list keeps strangers and the full list keeps followed users; a
				// followed user is dropped from the compact list, so the compact list never gets a
				// strangers' row.
				if (stranger == compact) {
					items.add(item);
				} else if (stranger) {
					// The first stranger lifts -1 to 0 before adding. Unread counts of 2 and 0
					// give 2, and 0 and 0 give 0, so strangers with nothing unread still make the
					// row.
					strangersUnread = Math.max(strangersUnread, 0) + lm.getUnread();
				}
			}
		}
		notifyDataSetChanged();
		if (listener != null) {
			// Told after every rebuild, with null as the item.
			listener.onChatItemChanged(null);
		}
	}

	@Override
	public int getItemCount() {
		// When the strangers' row is present, it takes the last position.
		return items.size() + (strangersUnread >= 0 ? 1 : 0);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_recent_message, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		int unread;
		// The position just after the conversations is the strangers' row; a null item sends its
		// click to StringerMessageActivity.
		if (position == items.size()) {
			holder.item = null;
			// Cleared because a recycled holder may still show a user's avatar.
			holder.avatar.setImageDrawable(null);
			holder.name.setText(R.string.stringer_message_title);
			holder.content.setText("");
			unread = strangersUnread;
		} else {
			ConversationItem item = holder.item = items.get(position);
			Friend friend = item.getFriend();
			ImageDisplayHelper.displayAvatar(holder.avatar, friend == null ? null : friend.getAvatar());
			// Without a known friend, the session id itself is shown as the name.
			holder.name.setText(friend == null ? String.valueOf(item.getLastMessage().getSession())
					: friend.getNickname());
			Message message = item.getMessage();
			// A follow message shows a fixed text instead of its content, and a missing message
			// leaves the line empty.
			holder.content.setText(message == null ? ""
					: message.getType() == Message.MessageType.MESSAGE_TYPE_FOLLOW.value ? context
							.getString(R.string.you_are_followed) : message.getContent());
			unread = item.getLastMessage().getUnread();
		}
		holder.unread.setText(String.valueOf(unread));
		// Zero unread hides the badge, and this also covers a strangers' row whose count is 0.
		holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final ImageView avatar;
		final TextView name;
		final TextView content;
		final TextView unread;
		ConversationItem item;

		Holder(View view) {
			super(view);
			avatar = (ImageView) view.findViewById(R.id.avatar);
			name = (TextView) view.findViewById(R.id.name);
			content = (TextView) view.findViewById(R.id.content);
			unread = (TextView) view.findViewById(R.id.unread);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			if (item == null) {
				intent = new Intent(context, StringerMessageActivity.class);
			} else {
				intent = new Intent(context, ChatActivity.class);
				// The session is passed on as the chat's user id.
				intent.putExtra("uid", item.getLastMessage().getSession());
			}
			context.startActivity(intent);
		}
	}
}
