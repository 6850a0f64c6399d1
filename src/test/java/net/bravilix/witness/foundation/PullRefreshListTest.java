/*
 * Drives PullRefreshList with touch events it builds itself and counts onRefresh calls. show
 * builds a fresh 480 by 800 list whose header holds the R.id.head_background and R.id.prog views.
 * It sets the listener, calls initHeaderViews and lays the list out. drag sends DOWN, then MOVE
 * steps 40 px apart with a layout after each, then UP. It then runs the main looper 50 times 20
 * ms, one second in all, with layouts between, so the header settles before any assert.
 */
package net.bravilix.witness.foundation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.bravilix.witness.R;
import net.bravilix.witness.ui.views.PullListener;
import net.bravilix.witness.ui.views.PullRefreshList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * The pull-down list refreshes only when the header is pulled well past its resting height, once
 * per pull until the owner resets it.
 */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshListTest {

	/**
	 * Counts onRefresh calls; each test gets a fresh instance, so it starts at 0.
	 */
	int refreshes;
	PullRefreshList list;

	/**
	 * Measured and laid out by hand after every step, so each change in header height takes effect
	 * before the next event.
	 */
	private void layOut() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private void pull(int distance) {
		drag(10, distance);
	}

	private void drag(int from, int distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Worked example, pull(100) starting at y 10: MOVE events go to 10, 50 and 90, because 130
		// would pass 110. UP is sent at 110.
		for (int y = from; y <= from + distance; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			layOut();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, from + distance, 0));
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			layOut();
		}
	}

	private void show(String... rows) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullRefreshList(activity);
		LinearLayout header = new LinearLayout(activity);
		header.setOrientation(LinearLayout.VERTICAL);
		ImageView background = new ImageView(activity);
		background.setId(R.id.head_background);
		// The header's background is 480 px tall. A 600 px pull is expected to stretch it far
		// enough to refresh, and a 100 px pull is not.
		header.addView(background, new LinearLayout.LayoutParams(480, 480));
		ImageView progress = new ImageView(activity);
		progress.setId(R.id.prog);
		header.addView(progress, new LinearLayout.LayoutParams(40, 40));
		list.setHeaderView(header);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
		list.setOnRefreshListener(new PullListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
			}
		});
		// Called after the header, adapter and listener are all in place.
		list.initHeaderViews();
		layOut();
	}

	@Test
	public void refreshesOnlyOnALongPullAndOncePerReset() {
		show("a", "b");
		pull(100);
		assertEquals("a short pull springs back", 0, refreshes);
		pull(600);
		assertEquals(1, refreshes);
		// A second long pull while the first refresh is still open is ignored. Only resetHeader()
		// allows another refresh.
		pull(600);
		assertEquals("still refreshing", 1, refreshes);
		list.resetHeader();
		pull(600);
		assertEquals(2, refreshes);
	}

	@Test
	public void aDragBegunMidListOnlyScrollsBackToTheTop() {
		String[] rows = new String[40];
		Arrays.fill(rows, "row");
		show(rows);
		// Starting at row 4, a 640 px drag from y 100 only brings the list back to row 0 and does
		// not refresh.
		list.setSelection(4);
		layOut();
		drag(100, 640);
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(0, refreshes);
	}
}
