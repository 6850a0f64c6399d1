/*
 * Registers as the pager's page-change listener and mirrors its state. onPageScrolled feeds the
 * position and offset that place the bar, onPageSelected recolours the titles, and
 * onPageScrollStateChanged drives the fade rule. The bar is a rectangle one title-slot wide, which
 * is the view's width divided by the number of titles, drawn in the selected colour.
 * setTitleViews, setTitleColors and setViewPager each recolour the titles that exist at that
 * point, so they may be called in any order.
 */
package com.fenlevo.utils.views.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A line under the title of the pager's current page, which follows the swipe. The titles are
 * text views laid out elsewhere: the selected one takes the selected colour, the others the normal
 * one, and a click on a title turns to its page. With fades on, the line shows only while the pager
 * moves.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

	ViewPager pager;
	/**
	 * Starts empty, so onDraw and updateTitles do nothing until setTitleViews runs.
	 */
	TextView[] titles = new TextView[0];
	/**
	 * Both colours are 0 until setTitleColors is called.
	 */
	int normalColor;
	int selectedColor;
	boolean fades;
	/**
	 * The page at the bar's left edge, together with offset, the fraction from 0 up to 1 of the
	 * way towards the next page.
	 */
	int position;
	float offset;
	/**
	 * Starting idle means that, with fades on, nothing is drawn before the first drag.
	 */
	int scrollState = ViewPager.SCROLL_STATE_IDLE;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFades(boolean fades) {
		this.fades = fades;
		invalidate();
	}

	/**
	 * The title views are looked up by id in root, one per page in page order.
	 */
	public void setTitleViews(View root, int[] ids) {
		titles = new TextView[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Copied to a final local, so each listener turns to its own page index.
			final int page = i;
			// An id that is not found in root gives null, and the next line then throws a
			// NullPointerException; a view that is not a TextView fails the cast.
			titles[i] = (TextView) root.findViewById(ids[i]);
			titles[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click before setViewPager does nothing.
					if (pager != null) {
						pager.setCurrentItem(page);
					}
				}
			});
		}
		updateTitles();
	}

	public void setTitleColors(int normalColor, int selectedColor) {
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		updateTitles();
	}

	public void setViewPager(ViewPager pager) {
		// The pager's current page is read now, because no callback arrives until the pager moves.
		this.pager = pager;
		pager.addOnPageChangeListener(this);
		position = pager.getCurrentItem();
		updateTitles();
		invalidate();
	}

	void updateTitles() {
		for (int i = 0; i < titles.length; i++) {
			// Only the title at position gets selectedColor; all the others get normalColor.
			titles[i].setTextColor(i == position ? selectedColor : normalColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = titles.length;
		// With no titles there is no slot width to divide by, so nothing is drawn; with fades on,
		// an idle pager hides the bar.
		if (count == 0 || (fades && scrollState == ViewPager.SCROLL_STATE_IDLE)) {
			return;
		}
		// Example: a width of 300 with 3 titles gives slots of 100, and mid-swipe from page 1 at
		// offset 0.4 the bar runs from 140 to 240.
		float width = (float) getWidth() / count;
		float left = (position + offset) * width;
		paint.setColor(selectedColor);
		canvas.drawRect(left, 0, left + width, getHeight(), paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The pager reports the page at the left edge, so while swiping back from 2 to 1 this is
		// already 1, with the offset falling towards 0.
		this.position = position;
		offset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		this.position = position;
		// The offset is reset so that the bar sits exactly on the selected page until the next
		// scroll callback.
		offset = 0;
		// Titles change colour only on selection, not during the swipe.
		updateTitles();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Redraws so that the fade rule takes effect as soon as the pager stops or starts moving.
		scrollState = state;
		invalidate();
	}
}
