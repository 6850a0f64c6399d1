/*
 * A BaseAdapter whose three refresh methods are interchangeable: each calls notifyDataSetChanged,
 * so any list showing this adapter asks for its rows again.
 */
package net.bravilix.witness.ui.views.swiprefresh;

import android.widget.BaseAdapter;

/**
 * Adapter for a SwipeRefreshListView; each of its refresh calls redraws the rows.
 */
public abstract class SwipeRefreshBaseAdapter extends BaseAdapter {

	public void notifyChanged() {
		notifyDataSetChanged();
	}

	public void notifyDataChanged() {
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}
}
