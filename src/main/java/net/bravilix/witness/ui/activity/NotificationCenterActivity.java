/*
 * Shows reply and like notifications on two pages and, for each intent, picks the page and which
 * lists scroll to the top from values kept in preferences. handleIntent runs from initData for the
 * launch intent and from onNewIntent for later ones, so the pager must already have its adapter.
 */
package net.bravilix.witness.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.push.PushManager;
import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;
import com.fenlevo.utils.views.pager.TitlePageIndicator;

import net.bravilix.witness.R;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.discussion.NotificationLikeFragment;
import net.bravilix.witness.ui.discussion.NotificationReplyFragment;
import net.bravilix.witness.util.PreferenceHelper;

@LayoutRes(layoutId = R.layout.activity_notification_center)
public class NotificationCenterActivity extends BaseActivity {

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;

	@BindView(viewId = R.id.title_text)
	TextView titleText;

	@BindView(viewId = R.id.indicator)
	TitlePageIndicator indicator;

	@BindView(viewId = R.id.pager)
	ViewPager pager;

	NotificationPagerAdapter pagerAdapter;

	NotificationReplyFragment replyNotificationFragment;

	NotificationLikeFragment likeNotificationFragment;

	@Override
	protected void initViews() {
		super.initViews();

	}

	@Override
	protected void initData() {
		super.initData();
		pagerAdapter = new NotificationPagerAdapter(this, getSupportFragmentManager());
		indicator.setFades(false);
		indicator.setTitleViews(findViewById(R.id.page_indicator_text),
				new int[] { R.id.page1, R.id.page2 });
		indicator.setTitleColors(getResources().getColor(R.color.text_gray), getResources()
				.getColor(R.color.text_orange));

		TextView page1 = (TextView) findViewById(R.id.page1);
		// The first title starts orange so page 0 looks selected before the indicator updates it.
		page1.setTextColor(getResources().getColor(R.color.text_orange));
		pager.setAdapter(pagerAdapter);
		indicator.setViewPager(pager);
		
		titleText.setText(R.string.notification);
		
		handleIntent(getIntent());
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		handleIntent(intent);
	}
	private void handleIntent(Intent intent) {
		FileLogger.logDebug("NotificationCenterActivity", "solveIntent:"+ intent.getIntExtra("type", 0));
		// The intent's type extra is only logged; the stored nt value picks the page, defaulting
		// to 3. nt and nc are reset to 0 after reading, so a later intent with no new stored
		// values keeps the current page.
		int type = PreferenceHelper.getInt(this, "nt", 3);
		PreferenceHelper.getInt(this,"nc", 0);
		int tab = PreferenceHelper.getInt(this,"ntab", 0);
		PreferenceHelper.putInt(this, "nc", 0);
		PreferenceHelper.putInt(this, "nt", 0);
		// Clears the posted notification with id 110.
		PushManager.getInstance().cancelNotification(Long.valueOf(110L));
		// Types 2 and 3 open the reply page and 4 and 5 the like page; any other value, including
		// the reset 0, keeps the current page.
		if(type==3||type==2){
			pager.setCurrentItem(0);
		}else if(type ==5||type==4){
			pager.setCurrentItem(1);
		}
		// ntab uses bit 1 for replies and bit 2 for likes: a value of 3 scrolls both lists to the
		// top, 2 scrolls only the likes list.
		if(replyNotificationFragment!=null){
			// bit flags of the tabs that have new notifications
			if((tab&1)!=0){
				replyNotificationFragment.scrollToTopWhenReady();
			}
			if((tab&2)!=0){
				likeNotificationFragment.scrollToTopWhenReady();
			}
		}
	}
}
