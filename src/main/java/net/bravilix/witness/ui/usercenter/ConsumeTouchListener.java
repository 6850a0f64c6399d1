package net.bravilix.witness.ui.usercenter;

import android.view.MotionEvent;
import android.view.View;

// Swallows touches so the user cannot scroll the background by hand
class ConsumeTouchListener implements View.OnTouchListener {
	final LoginRegisterBanner panel;

	ConsumeTouchListener(LoginRegisterBanner loginAndRegisterPanel) {
		this.panel = loginAndRegisterPanel;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every event, including the first DOWN, so the scroll view never
		// gets the gesture.
		return true;
	}
}
