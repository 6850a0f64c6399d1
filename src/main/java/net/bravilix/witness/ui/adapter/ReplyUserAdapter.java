/*
 * Builds list rows for the replies of one user. The avatar and nickname come from adapter-wide
 * fields set once through the setters, while the content, time and topic title come from each
 * ReplyUser. Rows are built through ListItemHolder. A row tap is passed on to an
 * AdapterView.OnItemClickListener in the same shape a ListView would use.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.ReplyUser;
import net.bravilix.witness.util.ImageDisplayHelper;
import net.bravilix.witness.util.ImageUrlHelper;

/**
 * Rows of one user's replies, each under the user's avatar and name, with the topic it was
 * written in. A click on a row goes to the item click listener.
 */
public class ReplyUserAdapter extends ListItemAdapter<ReplyUser> {

	/**
	 * Shared by every row; until the setters run these hold null, null and 0, and getView uses
	 * them as they are.
	 */
	String avatar;
	String nickname;
	long userId;
	AdapterView.OnItemClickListener itemClickListener;

	public ReplyUserAdapter(Context context, List<ReplyUser> replies) {
		super(context, replies);
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the reply's own ID, and the click handler passes that same id to the
		// listener.
		return items.get(position).getID();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemHolder holder = ListItemHolder.of(context, convertView, parent);
		ReplyUser reply = items.get(position);
		ImageDisplayHelper.displayAvatar(holder.avatar, avatar);
		holder.title.setText(ImageUrlHelper.toDisplayText(nickname));
		holder.content.setText(ImageUrlHelper.formatContent(reply.getContent()));
		// The time line is the date formatted with format_md, then two spaces, then the topic
		// title.
		holder.time.setText(ImageUrlHelper.formatTime(reply.getTs(), true, R.string.format_md) + "  "
				+ ImageUrlHelper.toDisplayText(reply.getTitle()));
		// Hidden on every bind, since these rows have no action.
		holder.action.setVisibility(View.GONE);
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The AdapterView argument is always null because the tap comes from the row
					// view and not from a ListView, so listeners must not read it. With no
					// listener set, the tap is ignored.
					itemClickListener.onItemClick(null, v, position, getItemId(position));
				}
			}
		});
		return holder.root;
	}
}
