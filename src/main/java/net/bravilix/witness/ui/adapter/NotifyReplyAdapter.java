/*
 * Binds each reply notification to a shared list row. The row shows the replier's avatar and name,
 * the reply text run through formatContent, and the time as month and day. getReplyAt lets a
 * caller map a clicked position back to its reply, and gives null outside the list.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.Notify_Reply;
import net.bravilix.witness.util.ImageDisplayHelper;
import net.bravilix.witness.util.ImageUrlHelper;

/**
 * Rows of reply notifications: who replied to my topic or reply, what they wrote, and when.
 */
public class NotifyReplyAdapter extends ListItemAdapter<Notify_Reply> {

	public NotifyReplyAdapter(Context context, List<Notify_Reply> replies) {
		super(context, replies);
	}

	/**
	 * Null for a row that is not a reply (the list's footer).
	 */
	public Notify_Reply getReplyAt(int position) {
		// For example, with 10 replies, position 10 (the footer) and -1 both give null.
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder = ListItemHolder.of(context, convertView, parent);
		Notify_Reply reply = items.get(position);
		ImageDisplayHelper.displayAvatar(holder.avatar, reply.getAvatar());
		holder.title.setText(ImageUrlHelper.toDisplayText(reply.getNickname()));
		// The content goes through formatContent, while names go through toDisplayText.
		holder.content.setText(ImageUrlHelper.formatContent(reply.getContent()));
		holder.time.setText(ImageUrlHelper.formatTime(reply.getTs(), true, R.string.format_md));
		holder.action.setVisibility(View.GONE);
		return holder.root;
	}
}
