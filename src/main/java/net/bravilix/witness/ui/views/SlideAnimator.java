/*
 * Runnable that moves a SlideButton's thumb between two x positions over 100 ms on an accelerating
 * curve. Each run works out the position from the time since construction, clamps it to minX..maxX
 * and redraws. It then reposts itself on the button's handler every 20 ms until the time is up,
 * and at that point clears button.animator. It locks the button, the same monitor applyState holds
 * while it replaces the animator.
 */
package net.bravilix.witness.ui.views;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.fenlevo.utils.FileLogger;

class SlideAnimator implements Runnable {
	final SlideButton button;
	long startTime;
	Interpolator interpolator;
	final int duration;
	int from;
	int to;

	SlideAnimator(SlideButton button, int from, int to) {
		this.button = button;
		duration = 100;
		this.from = from;
		this.to = to;
		startTime = System.currentTimeMillis();
		interpolator = new AccelerateInterpolator();
	}

	@Override
	public void run() {
		synchronized (button) {
			long elapsedMills = System.currentTimeMillis() - startTime;
			// Not clamped: past 100ms the ratio exceeds 1 (a fraction of 1.2 gives 1.44), so thumbX is clamped
			// to [minX, maxX] below.
			float fraction = 1.0f * elapsedMills / duration;
			// AccelerateInterpolator squares the fraction: at 50 ms, 0.5 gives 0.25, so a move
			// from 0 to 52 puts the thumb at 13.
			float ratio = interpolator.getInterpolation(fraction);
			button.thumbX = from + (to - from) * ratio;

			button.thumbX = Math.max(button.thumbX, button.minX);
			button.thumbX = Math.min(button.thumbX, button.maxX);
			FileLogger.logDebug("SlideButton", "(" + elapsedMills + "," + duration + "," + ratio + ")" + from + "/" + button.thumbX + "/" + to);
			button.invalidate();
			if (elapsedMills < duration) {
				button.handler.postDelayed(this, 20);
			} else {
				button.animator = null;
			}
		}
	}

}
