/*
 * Draws a user's topics in the shared list_item row. Row clicks go to one OnItemClickListener,
 * which gets the row position and the topic's tid as the id. setTop only stores the offset.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.TopicLite1;
import net.bravilix.witness.util.ImageDisplayHelper;
import net.bravilix.witness.util.ImageUrlHelper;

/**
 * Rows of a user's topics: cover, title, place and time, with the reply count as a label. A click
 * on a row goes to the item click listener. top is the list's top offset, kept for the caller.
 */
public class CountLabelHelper extends ListItemAdapter<TopicLite1> {

	AdapterView.OnItemClickListener itemClickListener;
	int top;

	public CountLabelHelper(Context context, List<TopicLite1> topics) {
		super(context, topics);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public Object getDataItem(int position) {
		// Returns the same item as getItem and, like it, has no range check.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The tid becomes the id that is handed to the click listener.
		return items.get(position).getTid();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemHolder holder = ListItemHolder.of(context, convertView, parent);
		TopicLite1 topic = items.get(position);
		ImageDisplayHelper.displayCover(holder.avatar, topic.getCover());
		holder.title.setText(ImageUrlHelper.toDisplayText(topic.getTitle()));
		holder.content.setText(ImageUrlHelper.toDisplayText(topic.getLocation()));
		holder.time.setText(ImageUrlHelper.formatTime(topic.getPostTime(), true, R.string.format_md));
		// Made visible on every bind, so the label never depends on the row's earlier state.
		holder.action.setVisibility(View.VISIBLE);
		holder.action.setText(String.valueOf(topic.getReplyCount()));
		// Each bind makes a new listener that captures this bind's position, so a recycled row
		// reports the position it now shows.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The AdapterView argument is null, so listeners must not use it.
					itemClickListener.onItemClick(null, v, position, getItemId(position));
				}
			}
		});
		return holder.root;
	}

	/** The count label of a profile section (SubjectsView). */
	public static void setCountText(android.widget.TextView label, int type, int count) {
		// Only the count reaches the label: 12 shows as "12".
		label.setText(String.valueOf(count));
	}
}
