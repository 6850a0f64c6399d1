package net.bravilix.witness.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.bravilix.witness.ui.discussion.NotificationLikeFragment;
import net.bravilix.witness.ui.discussion.NotificationReplyFragment;

/**
 * Two fixed pages: page 0 is a NotificationReplyFragment and page 1 a NotificationLikeFragment,
 * whatever the activity field names say.
 */
class NotificationPagerAdapter extends FragmentPagerAdapter {

	final NotificationCenterActivity activity;
	Fragment pages[] = new Fragment[2];

	NotificationPagerAdapter(NotificationCenterActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		activity.systemNotificationFragment = new NotificationReplyFragment();
		activity.commentNotificationFragment = new NotificationLikeFragment();
		pages[0] = activity.systemNotificationFragment;
		pages[1] = activity.commentNotificationFragment;
	}

	@Override
	public Fragment getItem(int position) {
		// position must be 0 or 1.
		return pages[position];
	}

	@Override
	public int getCount() {
		return pages.length;
	}
}
