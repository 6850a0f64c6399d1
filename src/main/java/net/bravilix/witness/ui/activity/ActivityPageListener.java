package net.bravilix.witness.ui.activity;

import android.support.v4.view.ViewPager;

class ActivityPageListener implements ViewPager.OnPageChangeListener {
	
	final ActivityActivity activity;
	
	ActivityPageListener(ActivityActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onPageScrolled(int i, float v, int i2) {
		
	}

	@Override
	public void onPageSelected(int i) {
		activity.updateIndicator(i);
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		
	}

}
