/*
 * Backs the notification center pager with two fragments created once in the constructor. Each is
 * stored on the activity's fields as well as in pages, so the activity reaches the same instances
 * the pager shows.
 */
package net.bravilix.witness.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.bravilix.witness.ui.discussion.NotificationLikeFragment;
import net.bravilix.witness.ui.discussion.NotificationReplyFragment;

/**
 * Two fixed pages: page 0 is a NotificationReplyFragment and page 1 a NotificationLikeFragment.
 */
class NotificationPagerAdapter extends FragmentPagerAdapter {

	final NotificationCenterActivity activity;
	Fragment pages[] = new Fragment[2];

	NotificationPagerAdapter(NotificationCenterActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		activity.replyNotificationFragment = new NotificationReplyFragment();
		activity.likeNotificationFragment = new NotificationLikeFragment();
		pages[0] = activity.replyNotificationFragment;
		pages[1] = activity.likeNotificationFragment;
	}

	@Override
	public Fragment getItem(int position) {
		// A position other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		return pages[position];
	}

	@Override
	public int getCount() {
		return pages.length;
	}
}
