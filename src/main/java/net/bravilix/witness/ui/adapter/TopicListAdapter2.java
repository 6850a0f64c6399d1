/*
 * Adapter over its own copy of activity topics for a swipe-refresh list. Each row shows the topic
 * picture through the shared ImageLoader and a hotness icon. The adapter itself is the click
 * listener: it reads the Topic_Activity stored in the row's tag and opens ViewTopicActivity with
 * its tid. setTopics and clearTopics change the copy and notify the list.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.Topic_Activity;
import net.bravilix.witness.ui.activity.ViewTopicActivity;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshBaseAdapter;

/**
 * Topics posted to an activity: picture and hotness; a tap opens the topic.
 */
public class TopicListAdapter2 extends SwipeRefreshBaseAdapter implements View.OnClickListener {
	/**
	 * An owned copy: setTopics copies into it rather than keeping the caller's list, so later
	 * changes to the caller's list show only after setTopics is called again.
	 */
	List<Topic_Activity> topics = new ArrayList<Topic_Activity>();

	private Context context;

	public TopicListAdapter2(Context context, List<Topic_Activity> topics) {
		this.context = context;
		setTopics(topics);
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return topics.get(position).getTid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_activity_topic, parent, false);
			// The listener is attached once, when the view is inflated; the tag set below tells it
			// which topic a reused view now shows.
			convertView.setOnClickListener(this);
		}
		Topic_Activity item = topics.get(position);
		// Set on every bind, because a reused view still carries the previous topic.
		convertView.setTag(item);
		int[] srcs = new int[] { R.drawable.hot1, R.drawable.hot2, R.drawable.hot3, R.drawable.hot4, R.drawable.hot5 };
		// Clamps hotness into 1..5 to index srcs. For example, hot 0 or less shows hot1, hot 3
		// shows hot3, and hot 9 shows hot5.
		int hot = Math.max(Math.min(item.getHot(), srcs.length), 1);
		((ImageView) convertView.findViewById(R.id.hot)).setImageResource(srcs[hot - 1]);
		ImageLoader.getInstance().displayImage(item.getPic(), (ImageView) convertView.findViewById(R.id.pic));
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ViewTopicActivity.class);
		// The tag was set in getView, so it is the topic the tapped row shows.
		intent.putExtra("tid", ((Topic_Activity) v.getTag()).getTid());
		context.startActivity(intent);
	}

	/**
	 * A null list is ignored and the current rows are kept.
	 */
	public void setTopics(List<Topic_Activity> topics) {
		if (topics != null) {
			this.topics.clear();
			this.topics.addAll(topics);
			notifyDataSetChanged();
		}
	}

	public void clearTopics() {
		topics.clear();
		notifyDataSetChanged();
	}
}
