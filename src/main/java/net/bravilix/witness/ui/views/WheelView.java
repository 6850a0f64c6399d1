/*
 * Picker built from a ListView between two line views; the item nearest the midpoint of the lines
 * is the selected one. During scrolling, updateTextStyles sizes and colors each visible item by
 * its distance from that midpoint. When scrolling goes idle, snapToCenter reports positions to the
 * OnWheelListener and smooth-scrolls the centered item onto the midpoint. The touch listener and
 * the snap swap between scrollListener and noopScrollListener, so restyling and snapping run only
 * for scrolls that follow a touch.
 */
package net.bravilix.witness.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevo.utils.FileLogger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.bravilix.witness.R;

public class WheelView extends RelativeLayout {
	ListView listView;
	View topLine;
	View bottomLine;
	private int color1 = Color.BLACK;
	private int color2 = 0xFFDDDDDD;
	OnWheelListener onWheelListener;
	Handler handler;
	private int maxTextSize = 32;
	private int minTextSize = 16;
	private int itemCount = 0;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Mixes each RGB channel linearly from color1 at ratio 0 to color2 at ratio 1, with alpha
	 * forced opaque. Example: black to 0xDDDDDD at 0.5 gives 110 in each channel.
	 */
	private int blendColor(float ratio) {
		int a = 0xFF;

		int r1 = (color1 >> 16) & 0xFF;
		int g1 = (color1 >> 8) & 0xFF;
		int b1 = (color1) & 0xFF;

		int r2 = (color2 >> 16) & 0xFF;
		int g2 = (color2 >> 8) & 0xFF;
		int b2 = (color2) & 0xFF;

		int r = (int) (r1 + (r2 - r1) * ratio);
		int g = (int) (g1 + (g2 - g1) * ratio);
		int b = (int) (b1 + (b2 - b1) * ratio);
		return a << 24 | r << 16 | g << 8 | b;
	}

	private PointF lastPoint = new PointF();
	/**
	 * Set while a snap scroll runs and cleared on the next touch down. While it is set, idle-state
	 * changes start no further snap.
	 */
	AtomicBoolean suppressScroll = new AtomicBoolean(false);

	final void updateTextStyles() {
		for (int i = 0; i < listView.getChildCount(); i++) {
			View itemView = listView.getChildAt(i);
			TextView tvContent = (TextView) itemView.findViewById(R.id.text_content);
			// gap is the distance in pixels from the item's center to the midpoint between the two
			// lines.
			float gap = Math.abs((itemView.getTop() + itemView.getHeight() / 2) - (topLine.getTop() + (bottomLine.getTop() - topLine.getTop()) / 2));
			float lineGap = (bottomLine.getTop() - topLine.getTop()) / 2;
			// Items within half their own height of the midpoint get color1 at maxTextSize.
			if (gap < itemView.getHeight() / 2) {
				tvContent.setTextColor(color1);
				tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
			} else {
				// factor is clamped to 0.5..1, so every other item is at most 24sp and at least
				// halfway toward color2. Example: height 40, lineGap 20 and gap 50 give 0.75,
				// which means 20sp and 75% of the way to color2.
				float factor = Math.min(Math.max((gap - lineGap) / itemView.getHeight(), 0.5f), 1.0f);
				int textSize = (int) (minTextSize + (maxTextSize - minTextSize) * (1 - factor));
				tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				tvContent.setTextColor(blendColor(factor));
			}
		}
	}

	OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (suppressScroll.get()) {

			} else {
				FileLogger.logDebug("WheelView", "onScrollStateChanged:" + scrollState);
				// Each time a touch-driven scroll comes to rest, the list snaps with a 100 ms
				// scroll.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					snapToCenter(100);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Restyling runs only when a wheel listener is set.
			if (onWheelListener != null) {
				updateTextStyles();
			}
		}
	};

	/**
	 * Scans visible items from the top and reports each scanned position, modulo the list count,
	 * to the listener. It stops at the first item within half its height of the midpoint, so that
	 * item's position is the last one reported. If that item is off center, the list scrolls by
	 * the offset: an item center of 130 and a midpoint of 120 give dy 10, which moves it up 10px.
	 */
	private void snapToCenter(int duration) {
		for (int i = 0; i < listView.getChildCount(); i++) {
			View itemView = listView.getChildAt(i);
			TextView tvContent = (TextView) itemView.findViewById(R.id.text_content);
			float itemCenter = (itemView.getTop() + itemView.getHeight() / 2);
			float lineCenter = (topLine.getTop() + (bottomLine.getTop() - topLine.getTop()) / 2);
			float gap = Math.abs(itemCenter - lineCenter);
			float lineGap = (bottomLine.getTop() - topLine.getTop()) / 2;
			int position = listView.getFirstVisiblePosition() + i;
			if (onWheelListener != null)
				onWheelListener.onWheelChanged(this, position % listView.getCount());
			// The no-op listener keeps the snap scroll itself from restyling items or starting
			// another snap; the touch listener puts scrollListener back.
			listView.setOnScrollListener(noopScrollListener);

			if (gap < itemView.getHeight() / 2) {
				int y = getScrollY();
				if (gap != 0) {
					suppressScroll.set(true);
					int dy = (int) (itemCenter - lineCenter);
					AtomicInteger scrollWait = new AtomicInteger(0);
					int sub = 10;
					AtomicInteger resolution = new AtomicInteger(dy / sub);

					if (Math.abs(resolution.get()) < 1) {
						resolution.set(resolution.get() > 0 ? 1 : -1);
					}
					listView.smoothScrollBy(dy, duration);
				}
				break;
			}
		}
	}

	/**
	 * Inflates the layout into this view and finds the list and both lines. The touch listener
	 * returns false so the ListView still scrolls normally.
	 */
	public void init(Context context) {
		handler = new Handler();

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.whell_view, this);
		listView = (ListView) findViewById(R.id.list);
		topLine = findViewById(R.id.line_top);
		bottomLine = findViewById(R.id.line_bottom);
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A new touch stops any list animation and clears the snap flag, and every touch
				// event reinstalls scrollListener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					listView.clearAnimation();
					suppressScroll.set(false);
				}
				listView.setOnScrollListener(scrollListener);
				return false;
			}
		});
	}

	public int getColor1() {
		return color1;
	}

	public int getColor2() {
		return color2;
	}

	public ListView getLv() {
		return listView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setColor1(int color1) {
		this.color1 = color1;
	}

	public void setColor2(int color2) {
		this.color2 = color2;
	}

	public void setOnWheelListener(OnWheelListener onWheelListener) {
		this.onWheelListener = onWheelListener;
	}

	OnScrollListener noopScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};
}
