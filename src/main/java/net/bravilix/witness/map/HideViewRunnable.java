/*
 * Posted by MapContainer.attach to remove the overlay's root view from layout 300 ms later.
 */
package net.bravilix.witness.map;

import android.view.View;

class HideViewRunnable implements Runnable {
	final MapContainer container;
	HideViewRunnable(MapContainer container) {
		this.container = container;
	}
	@Override
	public void run() {
		container.rootView.setVisibility(View.GONE);
	}
}
