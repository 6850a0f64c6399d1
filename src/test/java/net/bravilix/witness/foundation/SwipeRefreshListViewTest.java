/*
 * Drives SwipeRefreshListView in a 480 x 800 activity. setUp finds the inner ListView among the
 * swipe layout's children and installs a listener that only counts onLoadMore calls. layOut()
 * forces an exact measure and layout, then idles the main looper so posted work runs before an
 * assertion reads loadMoreCalls. One case checks which of the progress bar and tip text each
 * status value shows; the other arms load-more, lets it fire, and re-arms it across layouts.
 */
package net.bravilix.witness.foundation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.bravilix.witness.R;
import net.bravilix.witness.ui.views.swiprefresh.OnLoadMoreListener;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The refresh list's states: which view each status shows, and load-more firing once per arming
 * when the end of the list comes into view.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshListViewTest {

	Activity activity;
	SwipeRefreshListView list;
	ListView listView;
	/**
	 * Starts at 0 in each test, since JUnit makes a new instance per test method.
	 */
	int loadMoreCalls;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new SwipeRefreshListView(activity);
		activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
		// The ListView is searched for rather than taken by index, so child order in the swipe
		// layout doesn't matter; if none is found listView stays null.
		ViewGroup swipe = list.getSwipeRefreshLayout();
		for (int i = 0; i < swipe.getChildCount(); i++) {
			if (swipe.getChildAt(i) instanceof ListView) {
				listView = (ListView) swipe.getChildAt(i);
			}
		}
		list.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreCalls++;
			}
		});
	}

	private void layOut() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first direct child of the given class, or null; views nested deeper are not
	 * searched.
	 */
	private View child(Class<?> type) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (type.isInstance(list.getChildAt(i))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void statusShowsLoadingEmptyOrTheList() {
		// Status 1 shows the progress bar and hides the tip.
		list.setStatus(1);
		assertEquals(View.VISIBLE, child(ProgressBar.class).getVisibility());
		assertEquals(View.GONE, child(TextView.class).getVisibility());

		list.setStatus(2);
		// The tip is given a string resource and is checked against its resolved text.
		list.showTip(0, R.string.login_dialog_message);
		assertEquals(View.GONE, child(ProgressBar.class).getVisibility());
		assertEquals(View.VISIBLE, child(TextView.class).getVisibility());
		assertEquals(activity.getString(R.string.login_dialog_message), ((TextView) child(TextView.class)).getText().toString());

		list.setStatus(3);
		assertEquals(View.GONE, child(ProgressBar.class).getVisibility());
		assertEquals(View.GONE, child(TextView.class).getVisibility());
	}

	@Test
	public void loadMoreFiresOnceAtTheEndUntilRearmed() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		adapter.add("a");
		list.setAdapter(adapter);
		layOut();
		assertEquals("load-more is off by default", 0, loadMoreCalls);

		list.setLoadMoreOn(true);
		layOut();
		assertEquals("the last row is in view", 1, loadMoreCalls);
		// Rebinding the rows lays the list out again with the last row still in view; the count
		// must stay 1 because the first call disarmed load-more.
		listView.invalidateViews();
		layOut();
		assertEquals("no second request while the first runs", 1, loadMoreCalls);

		// the page arrives and the owner re-arms load-more
		adapter.add("b");
		// One new row plus re-arming gives exactly one more call, 1 to 2.
		list.setLoadMoreOn(true);
		layOut();
		assertEquals(2, loadMoreCalls);

		adapter.add("c");
		// Load-more is switched off before the layout, so the new last row fires nothing and the
		// count stays 2.
		list.setLoadMoreOn(false);
		layOut();
		assertEquals(2, loadMoreCalls);
	}
}
