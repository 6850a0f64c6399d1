/*
 * Backs a swipe-refresh list with a private copy of the activities. setActivities replaces that
 * copy and clearActivities empties it, and each one redraws the list. getView inflates a row or
 * reuses one, then binds the title text and loads the logo image by URL.
 */
package net.bravilix.witness.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.Activity;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshBaseAdapter;

/**
 * Rows of the activity list: logo and title. Keeps its own copy of the list.
 */
public class ActivityListAdapter extends SwipeRefreshBaseAdapter {
	/**
	 * A separate list, so later changes to the caller's list show only after the next
	 * setActivities.
	 */
	List<Activity> activities = new ArrayList<Activity>();

	private Context context;

	public ActivityListAdapter(Context context, List<Activity> activities) {
		this.context = context;
		setActivities(activities);
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		return getActivityAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes whenever rows shift.
		return position;
	}

	public Activity getActivityAt(int position) {
		// Out-of-range positions give null, for example -1 or getCount(); getItem shares this
		// check.
		return position >= 0 && position < activities.size() ? activities.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_activity_list, parent, false);
		}
		// Unlike getActivityAt this has no range check, so position must be below getCount().
		Activity item = activities.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		// The image loader fetches the logo by URL into the reused ImageView, replacing whatever
		// the recycled row showed.
		ImageLoader.getInstance().displayImage(item.getLogo(), (ImageView) convertView.findViewById(R.id.logo));
		return convertView;
	}

	/**
	 * A null list is ignored and the current rows are kept.
	 */
	public void setActivities(List<Activity> activities) {
		if (activities != null) {
			// Clearing and refilling keep the same list object, so an empty input list empties the
			// rows while null keeps them.
			this.activities.clear();
			this.activities.addAll(activities);
			notifyDataSetChanged();
		}
	}

	public void clearActivities() {
		activities.clear();
		notifyDataSetChanged();
	}
}
