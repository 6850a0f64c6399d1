/*
 * Relays ViewPager page selections to ActivityActivity.updateIndicator so swiping keeps the tab
 * indicator in step; scroll progress and state changes are ignored.
 */
package net.bravilix.witness.ui.activity;

import android.support.v4.view.ViewPager;

class ActivityPageListener implements ViewPager.OnPageChangeListener {
	
	final ActivityActivity activity;
	
	ActivityPageListener(ActivityActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		activity.updateIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
