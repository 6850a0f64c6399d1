/*
 * Holds a conversation's messages in one list and tells the RecyclerView exactly which rows
 * changed: a range for inserted history, one row for a new message, and each row whose status
 * changes. The side of each row comes from comparing the sender with the partner's uid, so
 * setFriend must be called before the list is laid out. setSelf only supplies my avatar.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.db.bean.Message;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.util.ImageDisplayHelper;

/**
 * The messages of one conversation, oldest first: mine on the right, the partner's on the left,
 * with the sending state of mine.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.Holder> {

	final Context context;
	final List<Message> messages = new ArrayList<Message>();
	/**
	 * May stay null, in which case my avatar is drawn from a null URL.
	 */
	UserInfo self;
	Friend friend;

	public ChatMessageAdapter(Context context) {
		this.context = context;
	}

	public void setSelf(UserInfo self) {
		this.self = self;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}

	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * Index 0 puts older history on top: for example, 20 messages added at 0 become rows 0 to 19,
	 * and the existing rows move down by 20.
	 */
	public void addAll(List<Message> list, int index) {
		messages.addAll(index, list);
		notifyItemRangeInserted(index, list.size());
	}

	public void add(Message message) {
		messages.add(message);
		// The new message is the last row, so its index is size minus one after adding.
		notifyItemInserted(messages.size() - 1);
	}

	public void updateStatus(long id, int status) {
		// Every message with this id is updated, not only the first.
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getId() == id) {
				messages.get(i).setStatus(status);
				notifyItemChanged(i);
			}
		}
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the partner's side and 1 is mine; any sender other than the partner's uid
		// counts as mine.
		return messages.get(position).getSender() == friend.getUid() ? 0 : 1;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(
				viewType == 0 ? R.layout.item_chat_left : R.layout.item_chat_right, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		Message message = messages.get(position);
		holder.content.setText(message.getContent());
		if (getItemViewType(position) == 0) {
			ImageDisplayHelper.displayAvatar(holder.avatar, friend.getAvatar());
			// Partner rows carry no send state, so the text is cleared in case the row showed one
			// before.
			holder.status.setText("");
		} else {
			ImageDisplayHelper.displayAvatar(holder.avatar, self == null ? null : self.getAvatarDisplay());
			// Status is stored as an ordinal of MessageStatus: SENDING shows sending, FAIL shows
			// failed, and any other value shows sent.
			holder.status.setText(message.getStatus() == Message.MessageStatus.MESSAGE_STATUS_SENDING.ordinal()
					? R.string.chat_sending : message.getStatus() == Message.MessageStatus.MESSAGE_STATUS_FAIL
							.ordinal() ? R.string.chat_send_failed : R.string.chat_sent);
		}
	}

	static class Holder extends RecyclerView.ViewHolder {
		final ImageView avatar;
		final TextView content;
		final TextView status;

		Holder(View view) {
			super(view);
			avatar = (ImageView) view.findViewById(R.id.avatar);
			content = (TextView) view.findViewById(R.id.content);
			status = (TextView) view.findViewById(R.id.status);
		}
	}
}
