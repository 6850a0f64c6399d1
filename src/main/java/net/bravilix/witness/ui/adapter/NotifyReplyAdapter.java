package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.Notify_Reply;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshBaseAdapter;
import net.bravilix.witness.util.ImageDisplayHelper;
import net.bravilix.witness.util.ImageUrlHelper;

/**
 * Rows of reply notifications: who replied to my topic or reply, what they wrote, and when.
 */
public class NotifyReplyAdapter extends SwipeRefreshBaseAdapter {

	final Context context;
	final List<Notify_Reply> replies = new ArrayList<Notify_Reply>();

	public NotifyReplyAdapter(Context context, List<Notify_Reply> replies) {
		this.context = context;
		setItems(replies);
	}

	public void setItems(List<Notify_Reply> items) {
		replies.clear();
		if (items != null) {
			replies.addAll(items);
		}
		notifyDataSetChanged();
	}

	public int getDataCount() {
		return replies.size();
	}

	/**
	 * Null for a row that is not a reply (the list's footer).
	 */
	public Notify_Reply getReplyAt(int position) {
		return position >= 0 && position < replies.size() ? replies.get(position) : null;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder = ListItemHolder.of(context, convertView, parent);
		Notify_Reply reply = replies.get(position);
		ImageDisplayHelper.displayAvatar(holder.avatar, reply.getAvatar());
		holder.title.setText(ImageUrlHelper.toDisplayText(reply.getNickname()));
		holder.content.setText(ImageUrlHelper.formatContent(reply.getContent()));
		holder.time.setText(ImageUrlHelper.formatTime(reply.getTs(), true, R.string.format_md));
		holder.action.setVisibility(View.GONE);
		return holder.root;
	}
}
