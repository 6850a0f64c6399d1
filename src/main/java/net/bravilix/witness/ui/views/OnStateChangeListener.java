/*
 * Callback that SlideButton calls with itself and its new checked state after an animated change.
 */
package net.bravilix.witness.ui.views;

public interface OnStateChangeListener {
	void onStateChanged(SlideButton button, boolean status);
}
