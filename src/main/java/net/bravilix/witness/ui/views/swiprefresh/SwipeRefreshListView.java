/*
 * Builds its whole view tree in code: a SwipeRefreshLayout holding a ListView fills the frame, and
 * a centered spinner and a centered text view sit above it, both hidden at first. Callers set the
 * list's adapter and listeners through this class, switch the overlays with setStatus, end the
 * pull spinner with onRefreshComplete and fill the empty view with showTip or one of its aliases.
 * The scroll listener and setLoadMoreOn share two flags that gate the load-more callback.
 */
package net.bravilix.witness.ui.views.swiprefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list under a pull-to-refresh layout, with a footer spinner for load-more and a loading and an
 * empty view laid over it. Status 1 shows the loading view, 2 the empty view, 3 just the list.
 * Load-more fires once when the last row shows and load-more is on; setLoadMoreOn re-arms it.
 */
public class SwipeRefreshListView extends FrameLayout {

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private View footerView;
	private ProgressBar loadingView;
	private TextView emptyView;
	private OnLoadMoreListener onLoadMoreListener;
	/**
	 * Whether reaching the footer may trigger load-more; it also decides whether the footer
	 * spinner shows.
	 */
	private boolean loadMoreOn = false;
	/**
	 * Set when the callback fires and cleared only by setLoadMoreOn, so staying at the bottom does
	 * not call onLoadMore again until the caller re-arms it.
	 */
	private boolean loadingMore = false;

	public SwipeRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		swipeRefreshLayout = new SwipeRefreshLayout(context);
		listView = new ListView(context);
		// SwipeRefreshLayout takes a single scrollable child; it is added to this frame first, so
		// the overlays added later draw above it, since a FrameLayout draws its children in order.
		swipeRefreshLayout.addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ProgressBar footerSpinner = new ProgressBar(context);
		FrameLayout footer = new FrameLayout(context);
		// The spinner is wrapped in a frame so it can be centered in the footer row; only the
		// spinner is kept and hidden, so the footer row itself stays in the list.
		footer.addView(footerSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		footerView = footerSpinner;
		footerView.setVisibility(View.GONE);
		// Added in init, before any adapter can be set, which older ListView versions require for
		// footers; false makes the footer row not selectable.
		listView.addFooterView(footer, null, false);

		loadingView = new ProgressBar(context);
		loadingView.setVisibility(View.GONE);
		// Both overlays wrap their content and are centered in the frame; they stay hidden until
		// setStatus shows one of them.
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		emptyView = new TextView(context);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// total counts the footer, so the last data row is total - 2.
				if (loadMoreOn && !loadingMore && total > 1 && first + visible >= total) {
					// Set before the call, so scroll events raised during or after onLoadMore
					// cannot fire it again; it stays set even when no listener is registered.
					loadingMore = true;
					if (onLoadMoreListener != null) {
						onLoadMoreListener.onLoadMore();
					}
				}
			}
		});
	}

	/**
	 * Goes straight to the inner ListView, which wraps the adapter together with the footer row.
	 */
	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		swipeRefreshLayout.setOnRefreshListener(listener);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	/**
	 * Exposes the inner layout for callers that need more of its API, such as starting the spinner
	 * with setRefreshing(true).
	 */
	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	/**
	 * Turns load-more on or off; either way a finished load-more may fire again.
	 */
	public void setLoadMoreOn(boolean on) {
		loadMoreOn = on;
		loadingMore = false;
		// The footer spinner follows the flag: visible while more pages may come, gone once the
		// caller turns load-more off.
		footerView.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	public void setStatus(int status) {
		// Any status other than 1 or 2, such as 3, hides both overlays; the list itself is never
		// hidden, so an overlay always shows on top of it.
		loadingView.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
	}

	public void onRefreshComplete() {
		// Only stops the pull spinner; load-more state is separate and is reset through
		// setLoadMoreOn.
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * stopRefreshing and stopRefresh are plain aliases of onRefreshComplete.
	 */
	public void stopRefreshing() {
		onRefreshComplete();
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	/**
	 * The text (and the picture above it, unless imageResId is 0) that the empty view shows.
	 */
	public void showTip(int imageResId, int textResId) {
		emptyView.setText(textResId);
		// The drawable goes in the top slot, above the text, and resource 0 clears it; textResId
		// must name a real string, or setText throws.
		emptyView.setCompoundDrawablesWithIntrinsicBounds(0, imageResId, 0, 0);
	}

	/**
	 * This and the aliases below, showFailTip included, only call showTip; none changes the
	 * status, so setStatus(2) is still needed to show the text.
	 */
	public void setEmptyState(int imageResId, int textResId) {
		showTip(imageResId, textResId);
	}

	public void setEmptyInfo(int imageResId, int textResId) {
		showTip(imageResId, textResId);
	}

	public void setEmptyMessage(int imageResId, int textResId) {
		showTip(imageResId, textResId);
	}

	public void showEmptyHint(int imageResId, int textResId) {
		showTip(imageResId, textResId);
	}

	public void showEmptyImageHint(int imageResId, int textResId) {
		showTip(imageResId, textResId);
	}

	public void showFailTip(int imageResId, int textResId) {
		showTip(imageResId, textResId);
	}
}
