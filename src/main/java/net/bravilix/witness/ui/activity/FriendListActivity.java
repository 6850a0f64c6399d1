/*
 * Shows one pager of three FriendListFragment pages. Each page is given a relation type and the
 * uid from the intent before the adapter is attached. A TitlePageIndicator with three title views
 * follows the pager, and the back button finishes the activity.
 */
package net.bravilix.witness.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;
import com.fenlevo.utils.views.pager.TitlePageIndicator;

import net.bravilix.witness.R;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.discussion.FollowerListFragment;
import net.bravilix.witness.ui.discussion.FollowingListFragment;
import net.bravilix.witness.ui.discussion.FriendListFragment;

/**
 * The friends, followers and following of the user whose uid arrives in the intent, one page each.
 */
@LayoutRes(layoutId = R.layout.activity_friend_list)
public class FriendListActivity extends BaseActivity {

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;

	@BindView(viewId = R.id.title_text)
	TextView titleText;

	@BindView(viewId = R.id.indicator)
	TitlePageIndicator indicator;

	@BindView(viewId = R.id.pager)
	ViewPager pager;

	/**
	 * Made with the activity and kept for its whole life, so the adapter hands out the same
	 * instances. The order here is the page order.
	 */
	final FriendListFragment[] pages = { new FriendListFragment(), new FollowerListFragment(),
			new FollowingListFragment() };

	@Override
	protected void initViews() {
		// Parallel to pages by index: page 0 gets friends, page 1 followers, page 2 following.
		int[] types = { Friend.Type.TYPE_FRIEND.value, Friend.Type.TYPE_FOLLOWER.value,
				Friend.Type.TYPE_FOLLOWING.value };
		for (int i = 0; i < pages.length; i++) {
			pages[i].setType(types[i]);
			// A missing uid arrives as 0.
			pages[i].setUid(getIntent().getLongExtra("uid", 0));
		}
		titleText.setText(R.string.friends);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		// Three ids, one per page, in the same order as pages.
		indicator.setTitleViews(findViewById(R.id.page_indicator_text),
				new int[] { R.id.page1, R.id.page2, R.id.page3 });
		indicator.setTitleColors(getResources().getColor(R.color.text_gray),
				getResources().getColor(R.color.text_orange));
		// Runs after setAdapter, so the pager already has its three pages when the indicator is
		// bound to it.
		indicator.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}
}
