/*
 * Shows one relation list in the shared list_item row; the list starts empty and is filled through
 * setItems. The action button becomes a remove button only when the adapter is deletable. Its
 * click passes that row's Friend to the remove listener.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import net.bravilix.witness.R;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.util.ImageDisplayHelper;
import net.bravilix.witness.util.ImageUrlHelper;

/**
 * Rows of one relation list (type is a Friend.Type value): avatar, name and signature. When
 * deletable, each row has a remove button that tells the remove listener.
 */
public class FriendAdapter extends ListItemAdapter<Friend> {

	final int type;
	final boolean deletable;
	OnRemoveFriendListener removeListener;

	public FriendAdapter(Context context, int type, boolean deletable) {
		// Starts with no rows; setItems fills the list.
		super(context, null);
		this.type = type;
		this.deletable = deletable;
	}

	public void setRemoveListener(OnRemoveFriendListener listener) {
		removeListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// The ids are user ids.
		return items.get(position).getUid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder = ListItemHolder.of(context, convertView, parent);
		final Friend friend = items.get(position);
		ImageDisplayHelper.displayAvatar(holder.avatar, friend.getAvatar());
		holder.title.setText(ImageUrlHelper.toDisplayText(friend.getNickname()));
		holder.content.setText(ImageUrlHelper.toDisplayText(friend.getDescription()));
		// These rows show no time.
		holder.time.setVisibility(View.GONE);
		holder.action.setVisibility(deletable ? View.VISIBLE : View.GONE);
		holder.action.setText(R.string.remove);
		// The listener is attached even when the button is hidden. It captures this bind's friend,
		// so a recycled row removes the user it now shows.
		holder.action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the click does nothing.
				if (removeListener != null) {
					removeListener.onRemove(friend);
				}
			}
		});
		return holder.root;
	}
}
