/*
 * Shows saved Position records as name and address rows without avatar or time, and turns the
 * action button into a delete button. The adapter only reports the request: it does not remove the
 * item or refresh, which is left to the OnItemDeleteListener given at construction.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.data.db.bean.Position;
import net.bravilix.witness.util.ImageUrlHelper;

/**
 * Rows of saved places (name and address), each with a delete button that tells the listener.
 */
public class SavedLocationAdapter extends ListItemAdapter<Position> {

	/**
	 * Called without a null check on every delete tap, so it must be non-null.
	 */
	final OnItemDeleteListener deleteListener;

	public SavedLocationAdapter(Context context, List<Position> positions, OnItemDeleteListener deleteListener) {
		super(context, positions);
		this.deleteListener = deleteListener;
	}

	public int itemCount() {
		return items.size();
	}

	/**
	 * Null for a row that is not a place (the list's footer).
	 */
	public Object getItemAt(int position) {
		// The bounds check lets callers probe past the data. For example, with 3 places, position
		// 3 or -1 gives null instead of throwing.
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemHolder holder = ListItemHolder.of(context, convertView, parent);
		final Position item = items.get(position);
		holder.avatar.setVisibility(View.GONE);
		holder.title.setText(ImageUrlHelper.toDisplayText(item.getName()));
		holder.content.setText(ImageUrlHelper.toDisplayText(item.getAddress()));
		holder.time.setVisibility(View.GONE);
		holder.action.setText(R.string.delete);
		holder.action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the Position bound to this row together with the index it was drawn at.
				deleteListener.onItemDelete(item, position);
			}
		});
		return holder.root;
	}
}
