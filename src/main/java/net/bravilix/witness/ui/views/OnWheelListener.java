/*
 * Callback through which WheelView reports list positions, wrapped by the item count, while it
 * snaps.
 */
package net.bravilix.witness.ui.views;

public interface OnWheelListener {
	void onWheelChanged(WheelView wheelView, int position);

}
