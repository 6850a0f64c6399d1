package net.bravilix.witness.ui.activity;

import android.support.v4.view.bk;

class ActivityPageListener implements bk {
	
	final ActivityActivity activity;
	
	ActivityPageListener(ActivityActivity activity) {
		this.activity = activity;
	}
	@Override
	public void a(int i, float v, int i2) {
		
	}

	@Override
	public void a(int i) {
		activity.updateIndicator(i);
	}

	@Override
	public void b(int i) {
		
	}

}
