/*
 * Binds each like notification to a shared list row. The row shows the liker's avatar and
 * nickname, a fixed text chosen by type, and the time as month and day. The action button is
 * hidden.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.Notify_Like;
import net.bravilix.witness.util.ImageDisplayHelper;
import net.bravilix.witness.util.ImageUrlHelper;

/**
 * Rows of like notifications: who liked my topic (type 1) or my reply (type 2), and when.
 */
public class NotifyLikeAdapter extends ListItemAdapter<Notify_Like> {

	public NotifyLikeAdapter(Context context, List<Notify_Like> likes) {
		super(context, likes);
	}

	@Override
	public long getItemId(int position) {
		// The ids are row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder = ListItemHolder.of(context, convertView, parent);
		Notify_Like like = items.get(position);
		ImageDisplayHelper.displayAvatar(holder.avatar, like.getAvatar());
		holder.title.setText(ImageUrlHelper.toDisplayText(like.getNickname()));
		// Only type 1 means my topic; every other type, not just 2, shows the reply text.
		holder.content.setText(like.getType() == 1 ? R.string.liked_your_topic : R.string.liked_your_reply);
		holder.time.setText(ImageUrlHelper.formatTime(like.getTs(), true, R.string.format_md));
		holder.action.setVisibility(View.GONE);
		return holder.root;
	}
}
