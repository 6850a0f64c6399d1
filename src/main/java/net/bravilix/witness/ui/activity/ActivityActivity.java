/*
 * Shows one activity record, found by id in AppState, as a two-page pager (description and topics)
 * with a tab indicator and a join button. onCreate resolves the id and finishes when it is missing
 * or unknown. Only after that does it register with EventBus and build the views, so later methods
 * can rely on activity being set. Tab clicks go through switchPage and swipes through
 * ActivityPageListener, and both end in updateIndicator.
 */
package net.bravilix.witness.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.helper.ViewInjector;

import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.map.Bounds;
import net.bravilix.witness.protocol.json_obj.Activity;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.discussion.ActivityDescFragment;
import net.bravilix.witness.ui.discussion.ActivityTopicFragment;
import net.bravilix.witness.ui.dialogs.ConfirmDialog;
import net.bravilix.witness.ui.dialogs.LoginDialog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivityActivity extends BaseActivity {

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;
	@BindView(viewId = R.id.title_text)
	TextView titleText;
	@BindView(viewId = R.id.pager)
	ViewPager pager;
	@BindView(viewId = R.id.indicator_bg)
	View indicatorBg;
	@BindView(viewId = R.id.indicator_desc, clickable = true)
	TextView indicatorDesc;
	@BindView(viewId = R.id.indicator_topics, clickable = true)
	TextView indicatorTopics;
	@BindView(viewId = R.id.join, clickable = true)
	TextView joinButton;

	ActivityPagerAdapter pagerAdapter;
	
	ActivityDescFragment descFragment;
	ActivityTopicFragment topicListFragment;
	
	long activityId;
	Activity activity;

	Fragment[] fragments = new Fragment[2];

	/**
	 * Index 0 selects the description tab with the left background, and 1 selects the topics tab
	 * with the right background; any other value changes nothing. ActivityPageListener calls this
	 * on swipes.
	 */
	void updateIndicator(int index) {
		if (index == 0) {
			indicatorTopics.setSelected(false);
			indicatorDesc.setSelected(true);
			indicatorBg.setBackgroundResource(R.drawable.home_mode_left);
		} else if (index == 1) {
			indicatorTopics.setSelected(true);
			indicatorDesc.setSelected(false);
			indicatorBg.setBackgroundResource(R.drawable.home_mode_right);
		}
	}

	/**
	 * The indicator is set directly because selecting the page that is already current reports no
	 * change to the page listener, and the first switchPage(0) does exactly that.
	 */
	private void switchPage(int index) {
		if (pager != null) {
			updateIndicator(index);
			pager.setCurrentItem(index);
		}
	}

	private void initActivityViews() {
		setContentView(R.layout.activity_activity);
		
		ViewInjector.getInstance().injectActivity(this);

		initPager();
		
		initData();
		
		if(activity.getState() != 1) {
			joinButton.setVisibility(View.GONE);
		}
		
		// Only records whose attr has the bit of value 4 get the area check below; for the others,
		// visibility depends on state alone.
		if((activity.getAttr() & 4) != 0) {
			// Coordinates are stored as degrees times one million, so 116397000 becomes 116.397;
			// the argument order is lon1, lat1, lon2, lat2.
			Bounds bounds = new Bounds(activity.getLon1E6() / 1000000.0, activity.getLat1E6() / 1000000.0, 
					activity.getLon2E6() / 1000000.0, activity.getLat2E6() / 1000000.0);
			// Joining is only offered inside the activity's area
			if(AppState.getInstance().location == null
					|| !bounds.containsPoint(AppState.getInstance().location)) {
				joinButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Each check ends the flow when it fails. Without a login the login dialog opens, and if the
	 * attr bit of value 16 is set and the user's mobile number is empty, the bind-phone dialog
	 * opens. Only when both pass is NewTopicActivity started, with the aid and, when known, the
	 * current latitude and longitude.
	 */
	private void onJoinClicked() {
		if(!AppState.getInstance().isLoggedIn()) {
			LoginDialog loginDlg = new LoginDialog();
			loginDlg.show(this, null);
			return;
		}

		if((activity.getAttr() & 16) != 0) {
			if(TextUtils.isEmpty(AppState.getInstance().getUserInfo().getMobile())) {
				showBindPhoneDialog();
				return;
			}
		}
	
		Intent intent = new Intent(this, NewTopicActivity.class);
		if(AppState.getInstance().location != null) {
			intent.putExtra("myLocationLat", AppState.getInstance().location.getLatitude());
			intent.putExtra("myLocationLon", AppState.getInstance().location.getLongitude());
		}

		intent.putExtra("aid", activity.getAid());
		startActivityForResult(intent, 2012);
	}
	public void showBindPhoneDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(R.string.tip_joni_activity_no_phone);
		dialog.setNegativeButton(R.string.cancel, new CancelClickListener(ActivityActivity.this));
		dialog.setPositiveButton(R.string.bind, new BindPhoneClickListener(ActivityActivity.this));
		dialog.setCancelable(true);
		dialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (indicatorTopics == v) {
			switchPage(1);
		} else if (indicatorDesc == v) {
			switchPage(0);
		} else if(joinButton == v) {
			onJoinClicked();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The id is read before super.onCreate so it is set before base-class setup runs; 0 means
		// absent, and only in that case is the saved state consulted.
		activityId = getIntent().getLongExtra("aid", 0);
		if(activityId == 0 && savedInstanceState != null && savedInstanceState.containsKey("aid")) {
			activityId = savedInstanceState.getLong("aid");
		}
		
		super.onCreate(savedInstanceState);
		
		FileLogger.logDebug("ActivityActivity", "oncreate:" + activityId);
		if(activityId == 0) {
			finish();
			return;
		}
		
		activity = AppState.getInstance().findActivity(activityId);
		if (activity == null) {
			FileLogger.logError("ActivityActivity", "no activity found!");
			finish();
			return;
		}
		
		EventBus.getDefault().register(this);
		
		initActivityViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Jumps to the topic page without animation, leaving the page listener to update the
	 * indicator, then refreshes the topic list.
	 */
	@Subscriber(tag = "publish_topic_success")
	void onEventPublishTopicSuccess() {
		pager.setCurrentItem(1, false);
		topicListFragment.refresh();
	}
	
	/**
	 * The listener is attached before switchPage(0) so that swipes keep the indicator in step from
	 * the start.
	 */
	protected void initPager() {

		titleText.setVisibility(View.GONE);

		pagerAdapter = new ActivityPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		pager.setOnPageChangeListener(new ActivityPageListener(this));
		switchPage(0);
	}

	protected void initData() {
		
		super.initCommon();

	}

}
