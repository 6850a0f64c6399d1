/*
 * Builds a row of the shared layout once and keeps its child views in a holder stored as the row's
 * tag, so later binds skip the lookups. Every list in this package that draws list_item rows gets
 * them through of().
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravilix.witness.R;

/**
 * The views of one row of adapter_list_item (avatar, title, content, time and an action button),
 * kept as the row's tag; the lists hide what they do not show.
 */
class ListItemHolder {
	View root;
	ImageView avatar;
	TextView title;
	TextView content;
	TextView time;
	TextView action;

	/**
	 * The holder of convertView, or of a new row when there is none.
	 */
	static ListItemHolder of(Context context, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// A reused row is assumed to come from this method, so its tag is a ListItemHolder;
			// any other tag would fail the cast.
			return (ListItemHolder) convertView.getTag();
		}
		View row = LayoutInflater.from(context).inflate(R.layout.adapter_list_item, parent, false);
		ListItemHolder holder = new ListItemHolder();
		holder.root = row;
		holder.avatar = (ImageView) row.findViewById(R.id.avatar);
		holder.title = (TextView) row.findViewById(R.id.title);
		holder.content = (TextView) row.findViewById(R.id.content);
		holder.time = (TextView) row.findViewById(R.id.time);
		holder.action = (TextView) row.findViewById(R.id.action);
		// Stored as the tag so that the branch above finds it when the row is recycled.
		row.setTag(holder);
		return holder;
	}
}
