/*
 * Builds the two activity pages once, storing them in the activity's fragments array and in its
 * descFragment and topicListFragment fields. It then serves them by position.
 */
package net.bravilix.witness.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.bravilix.witness.ui.discussion.ActivityDescFragment;
import net.bravilix.witness.ui.discussion.ActivityTopicFragment;

/**
 * The two pages of an activity: its description (page 0) and the topics posted to it (page 1).
 * activity.activity and activityId must be set before construction.
 */
class ActivityPagerAdapter extends FragmentPagerAdapter {
	final ActivityActivity activity;

	ActivityPagerAdapter(ActivityActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		// The pages are made here, so descFragment and topicListFragment are set only once this
		// adapter exists.
		activity.fragments[0] = new ActivityDescFragment();
		activity.descFragment = (ActivityDescFragment) activity.fragments[0];
		activity.descFragment.setActivity(activity.activity);

		activity.fragments[1] = new ActivityTopicFragment();
		activity.topicListFragment = (ActivityTopicFragment) activity.fragments[1];
		activity.topicListFragment.setActivityId(activity.activityId);
	}

	@Override
	public Fragment getItem(int position) {
		return activity.fragments[position];
	}

	@Override
	public int getCount() {
		// The page count follows the array length, so the activity's fragments array decides how
		// many positions exist.
		return activity.fragments.length;
	}

}
