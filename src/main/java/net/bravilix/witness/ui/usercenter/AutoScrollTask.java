package net.bravilix.witness.ui.usercenter;

class AutoScrollTask implements Runnable{
	final LoginRegisterBanner panel;

	AutoScrollTask(LoginRegisterBanner loginAndRegisterPanel) {
		this.panel = loginAndRegisterPanel;
	}

	@Override
	public void run() {
		// Drops other pending posts of this task, so repeated startScroll calls never leave two
		// tick chains running.
		panel.handler.removeCallbacks(this);
		
		if (panel.scrolling.get()) {
			// Bounce between both ends of the background image
			if (panel.scrollDirection == 1) {
				panel.scrollOffset++;
				if (panel.scrollOffset >= panel.scrollImage.getWidth() - panel.scrollView.getWidth()) {
					panel.scrollDirection = 2;
				}
			} else {
				panel.scrollOffset--;
				if (panel.scrollOffset <= 0) {
					panel.scrollDirection = 1;
				}
			}
			
			panel.scrollView.scrollTo(panel.scrollOffset, 0);
			
			// Posts the next tick only while scrolling. After a pause, only startScroll restarts
			// the chain.
			panel.handler.postDelayed(panel.scrollRunnable, LoginRegisterBanner.scrollInterval);
		}
	}
}
