/*
 * Serves three fixed pages for a user's posts: topics, replies and favorites. The constructor
 * creates each fragment once, hands it the activity's uid (the reply page also gets nickname and
 * avatar), and stores it on the activity's fields and in pages, so those activity values must be
 * set before construction.
 */
package net.bravilix.witness.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.bravilix.witness.ui.discussion.MyReplyFragment;
import net.bravilix.witness.ui.discussion.MyTopicFragment;

class MyTieziPagerAdapter extends FragmentPagerAdapter {

	final MyTieziActivity activity;
	Fragment pages[] = new Fragment[3];

	MyTieziPagerAdapter(MyTieziActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		activity.userTopicsFragment = new MyTopicFragment();
		activity.userRepliesFragment = new MyReplyFragment();
		activity.userCollectionFragment = new MyCollectionActivity();
		activity.userTopicsFragment.setUserId(activity.uid);
		activity.userRepliesFragment.setUser(activity.uid, activity.nickname, activity.avatar);
		activity.userCollectionFragment.setUserId(activity.uid);
		pages[0] = activity.userTopicsFragment;
		pages[1] = activity.userRepliesFragment;
		pages[2] = activity.userCollectionFragment;
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return pages[position];
	}

	@Override
	public int getCount() {
		return pages.length;
	}
}
