/*
 * Animation-frame runnable that moves a PullRefreshList's header position from one value to
 * another over a given time on a decelerating curve. The first run only records the start time.
 * Each later run works out the position and passes it to list.adjustHeader. It reposts itself with
 * ViewCompat.postOnAnimation until the position equals the target, and then calls onFinish.
 */
package net.bravilix.witness.ui.views;

import android.support.v4.view.ViewCompat;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.fenlevo.utils.FileLogger;

final class SmoothScroller implements Runnable {

	private long startTime;
	private int currentPos;
	private final int to;
	private final int from;
	final PullRefreshList list;
	private boolean keepRunning;
	private final Interpolator interpolator;
	private final long duration;
	private OnScrollFinishListener onFinish;

	public SmoothScroller(PullRefreshList list, int from, int to, long duration, OnScrollFinishListener onFinish) {
		this.list = list;
		keepRunning = true;
		startTime = -1;
		currentPos = -1;

		this.from = from;
		this.to = to;

		interpolator = new DecelerateInterpolator();
		this.duration = duration;

		this.onFinish = onFinish;
	}

	@Override
	public void run() {
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		} else {
			int distance;
			long elapsedMills = System.currentTimeMillis() - startTime;
			// Progress in thousandths, clamped to 0..1000. Example: from 200 to 0 over 400 ms, at
			// 200 ms progress is 500 and the curve gives 1-(1-0.5)^2 = 0.75, so delta is 150 and
			// the position is 50.
			long progress = Math.max(Math.min(1000 * elapsedMills / duration, 1000L), 0L);
			float inter = interpolator.getInterpolation(progress / 1000.0f);

			distance = from - to;
			int delta = Math.round(inter * distance);
			currentPos = from - delta;

			FileLogger.logDebug("PullRefreshList", "Smooth:" + currentPos);

			list.adjustHeader(currentPos ,0 , false);
		}

		// At full progress the curve returns 1, so the position lands exactly on the target and
		// the loop ends.
		if (keepRunning && to != currentPos) {
			ViewCompat.postOnAnimation(list, this);
		} else {
			if (onFinish != null) {
				onFinish.onScrollFinish();
			}
		}
	}
}
