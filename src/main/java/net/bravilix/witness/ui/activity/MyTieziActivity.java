/*
 * Shows one user's posts in a ViewPager with a three-title page indicator, taking the user's uid,
 * nickname and avatar from the launch intent. A missing or zero uid closes the screen at once. The
 * title reads as the current user's own posts when the uid matches the logged-in user and
 * otherwise includes the other user's display name. The user fields are saved to and restored from
 * instance state so the user fragments can be pointed back at the same user.
 */
package net.bravilix.witness.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;
import com.fenlevo.utils.views.pager.TitlePageIndicator;

import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.discussion.MyReplyFragment;
import net.bravilix.witness.ui.discussion.MyTopicFragment;
import net.bravilix.witness.util.ImageUrlHelper;

@LayoutRes(layoutId = R.layout.activity_my_teizi)
public class MyTieziActivity extends BaseActivity {

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;

	@BindView(viewId = R.id.title_text)
	TextView titleText;

	@BindView(viewId = R.id.indicator)
	TitlePageIndicator indicator;

	@BindView(viewId = R.id.pager)
	ViewPager pager;

	MyTieziPagerAdapter pagerAdapter;

	long uid;
	String nickname;
	String avatar;

	MyTopicFragment userTopicsFragment;
	MyReplyFragment userRepliesFragment;

	MyCollectionActivity userCollectionFragment;

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void initData() {
		super.initData();
		uid = getIntent().getLongExtra("uid", 0);
		nickname = getIntent().getStringExtra("nickname");
		avatar = getIntent().getStringExtra("avatar");
		FileLogger.logDebug("MyTieziActivity", "initData:" + uid);
		// uid 0 covers both a missing extra and an explicit zero; either finishes without building
		// the pager.
		if (uid == 0) {
			finish();
		} else {
			pagerAdapter = new MyTieziPagerAdapter(this, getSupportFragmentManager());

			// Fading is off, the three title views are page1 to page3, and titles are gray when
			// idle and orange when selected.
			indicator.setFades(false);
			indicator.setTitleViews(
					findViewById(R.id.page_indicator_text), new int[] {
							R.id.page1, R.id.page2, R.id.page3 });
			indicator.setTitleColors(getResources().getColor(R.color.text_gray), getResources().getColor(R.color.text_orange));

			pager.setAdapter(pagerAdapter);
			indicator.setViewPager(pager);
			if (uid == AppState.getInstance().getUid())
				titleText.setText(R.string.my_tiezi);
			else {
				// The nickname goes through ImageUrlHelper.toDisplayText before it is put into the
				// somebodys_tiezi format string.
				String txt = getResources().getString(R.string.somebodys_tiezi,
						ImageUrlHelper.toDisplayText(nickname));
				titleText.setText(txt);
			}

		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only a successful result with request code 2010 reaches the topics fragment, which
			// shows its content again.
			case 2010:
				userTopicsFragment.showContent();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (userTopicsFragment != null) {
			// A saved uid replaces the current one, and without the key the uid from the intent is
			// kept; nickname and avatar have no fallback, so missing keys give null.
			uid = savedInstanceState.getLong("uid", uid);
			nickname = savedInstanceState.getString("nickname");
			avatar = savedInstanceState.getString("avatar");
			FileLogger.logDebug("MyTieziActivity", "onRestoreInstanceState:"
					+ uid);
			userTopicsFragment.setUserId(uid);
			userRepliesFragment.setUser(uid, nickname, avatar);

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saving and restoring share the same userTopicsFragment check, so the keys written here
		// are the ones read in onRestoreInstanceState.
		if (userTopicsFragment != null) {
			FileLogger.logDebug("MyTieziActivity", "onSaveInstanceState:"
					+ uid);
			outState.putLong("uid", uid);
			outState.putString("nickname", nickname);
			outState.putString("avatar", avatar);
		}
	}
}
