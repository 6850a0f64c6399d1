/*
 * Posted by MapContainer.attach to add the fragment's view to the map frame 300 ms later.
 */
package net.bravilix.witness.map;

class ShowMapRunnable implements Runnable {
	final MapContainer container;
	ShowMapRunnable(MapContainer container) {
		this.container = container;
	}
	@Override
	public void run() {
		container.mapWrapper.addView(container.mapFragment.getView());
	}
}
