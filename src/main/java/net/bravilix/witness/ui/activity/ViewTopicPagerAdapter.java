/*
 * Pages a topic view between its detail fragment and its reply list. The constructor creates both
 * once, stores them in the activity's fragments array and typed fields, passes the activity's
 * topicFilter and then the activity itself to setTopicFilter, and makes the activity the reply
 * listener, so fragments, topicFilter and topicId must be ready first.
 */
package net.bravilix.witness.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.bravilix.witness.ui.discussion.ReplyListFragment;
import net.bravilix.witness.ui.discussion.TopicDetailFragment;

class ViewTopicPagerAdapter extends FragmentPagerAdapter {
	int count = 2;
	final ViewTopicActivity activity;

	ViewTopicPagerAdapter(ViewTopicActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		activity.fragments[0] = new TopicDetailFragment();
		activity.topicDetailFragment = (TopicDetailFragment) activity.fragments[0];
		activity.topicDetailFragment.setTopicFilter(activity.topicFilter);
		activity.topicDetailFragment.setTopicFilter(activity);

		activity.fragments[1] = new ReplyListFragment();
		activity.replyListFragment = (ReplyListFragment) activity.fragments[1];
		activity.replyListFragment.setReplyListener(activity);
		activity.replyListFragment.setTopicId(activity.topicId);
	}

	@Override
	public Fragment getItem(int position) {
		// With count 1 the single page is the reply list, whatever position is asked.
		if (count == 1)
			return activity.fragments[1];
		else
			return activity.fragments[position];
	}

	@Override
	public int getCount() {
		return count;
	}

}
