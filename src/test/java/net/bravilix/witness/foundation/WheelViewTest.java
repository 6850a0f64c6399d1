/*
 * Builds a WheelView holding 30 rows, lays it out at 480 x 400 and drags its inner ListView upward
 * with no wheel listener set. It then idles the looper so any scroll or snap posted on release
 * runs. Passing means touch handling ran without a listener and the first visible row moved past
 * 0.
 */
package net.bravilix.witness.foundation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.bravilix.witness.ui.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The wheel scrolls and snaps a row onto its centre lines.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void scrollsWithoutAWheelListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity);
		String[] rows = new String[30];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		ListView list = wheel.getLv();
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		activity.setContentView(wheel, new ViewGroup.LayoutParams(480, 400));
		wheel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 480, 400);

		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// Ten moves from y 280 up to 100 in steps of 20 follow the down at 300, a 200-pixel drag
		// that is well past the touch slop.
		for (int y = 280; y >= 100; y -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Any position past 0 passes; the row the snap lands on is not checked.
		assertTrue(list.getFirstVisiblePosition() > 0);
	}
}
