/*
 * Base for lists that draw their rows with ListItemHolder. It owns a copy of the items, and
 * subclasses supply getView and getItemId.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshBaseAdapter;

/**
 * A list of rows drawn with adapter_list_item (ListItemHolder). Keeps its own copy of the items.
 */
abstract class ListItemAdapter<T> extends SwipeRefreshBaseAdapter {

	final Context context;
	final List<T> items = new ArrayList<T>();

	ListItemAdapter(Context context, List<T> items) {
		this.context = context;
		setItems(items);
	}

	public void setItems(List<T> items) {
		this.items.clear();
		// A null list and an empty list both leave no rows, which is why clear() is simply
		// setItems(null).
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		setItems(null);
	}

	public int getDataCount() {
		return items.size();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
}
