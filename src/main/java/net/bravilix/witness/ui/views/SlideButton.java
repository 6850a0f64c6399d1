/*
 * Toggle switch drawn from background and thumb bitmaps named in XML attributes; its size is that
 * of the unchecked background. A tap toggles the state. A drag moves the thumb within minX..maxX
 * and on release settles on the side the thumb's center is over. Both paths go through applyState,
 * which either jumps the thumb or starts a SlideAnimator that shares thumbX, animator and handler
 * with this class. The listener hears only of animated changes, so setStatus changes state
 * silently. Bitmaps are recycled on detach and decoded again on the next attach.
 */
package net.bravilix.witness.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.ui.unit.UnitConverter;

import net.bravilix.witness.App;
import net.bravilix.witness.R;

public class SlideButton extends View implements View.OnClickListener {

	/**
	 * Thumb travel limits in pixels, set in readAttributes: minX is the 4dp tolerance and maxX
	 * leaves the same margin on the right. For example, a 100px background, 40px thumb and 8px
	 * tolerance give maxX 52.
	 */
	int minX = 0;
	int maxX = 0;
	/**
	 * Left edge of the thumb, written by drag moves, applyState and SlideAnimator.
	 */
	float thumbX;

	private OnStateChangeListener stateListener;

	private Bitmap thumbOn, thumbOff;
	private Bitmap checkedBitmap, uncheckedBitmap;
	/**
	 * dragging is set by any MOVE and cleared once the release settles. While it is set, taps are
	 * ignored and the thumb image follows the thumb's position.
	 */
	private boolean checked, dragging;
	private Paint paint;
	private String label;
	private int onTextId, offTextId;
	private int uncheckedResId, checkedResId, thumbOnId, thumbOffId;

	/**
	 * Last touch x, so each MOVE adds only the distance since the previous event.
	 */
	private float touchX;

	Handler handler;
	SlideAnimator animator;

	public SlideButton(Context context) {
		super(context);
	}

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context.obtainStyledAttributes(attrs, R.styleable.SlideButton));
	}

	public SlideButton(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		readAttributes(context.obtainStyledAttributes(attrs, R.styleable.SlideButton, defaultStyle, 0));
	}

	private void redraw() {
		invalidate();
	}

	/**
	 * Reads the ids and the state, recycles the array, then decodes. Decoding must come before the
	 * limits and start position because both are measured from the bitmaps.
	 */
	private void readAttributes(TypedArray attributes) {
		checkedResId = 0;
		uncheckedResId = attributes.getResourceId(R.styleable.SlideButton_uncheckedBackground, 0);
		checkedResId = attributes.getResourceId(R.styleable.SlideButton_checkedBackground, 0);
		thumbOnId = attributes.getResourceId(R.styleable.SlideButton_thumbOn, 0);
		thumbOffId = attributes.getResourceId(R.styleable.SlideButton_thumbOff, 0);
		checked = attributes.getBoolean(R.styleable.SlideButton_checked, false);
		onTextId = attributes.getResourceId(R.styleable.SlideButton_onText, 0);
		offTextId = attributes.getResourceId(R.styleable.SlideButton_offText, 0);
		label = attributes.getString(R.styleable.SlideButton_label);
		attributes.recycle();

		decodeImages();

		minX = UnitConverter.dipToPx(App.getAppContext(), tolerance);
		maxX = uncheckedBitmap.getWidth() - thumbOff.getWidth() - minX;

		thumbX = checked ? uncheckedBitmap.getWidth() - thumbOff.getWidth() : 0;
		setOnClickListener(this);
		setTag(Boolean.valueOf(false));
	}

	/** Decodes the images from their ids; what detaching released is made again here. */
	private void decodeImages() {
		checkedBitmap = uncheckedBitmap = thumbOn = thumbOff = null;
		Resources res = getResources();
		if (checkedResId != 0)
			checkedBitmap = BitmapFactory.decodeResource(res, checkedResId);
		if (uncheckedResId != 0)
			uncheckedBitmap = BitmapFactory.decodeResource(res, uncheckedResId);
		if (thumbOnId != 0)
			thumbOn = BitmapFactory.decodeResource(res, thumbOnId);
		if (thumbOffId != 0)
			thumbOff = BitmapFactory.decodeResource(res, thumbOffId);

		// When only one of a pair is given, it fills in for the other.
		if (uncheckedBitmap == null && checkedBitmap != null)
			uncheckedBitmap = checkedBitmap;
		else if (uncheckedBitmap != null && checkedBitmap == null)
			checkedBitmap = uncheckedBitmap;

		if (thumbOn == null && thumbOff != null)
			thumbOn = thumbOff;
		else if (thumbOn != null && thumbOff == null)
			thumbOff = thumbOn;
		// paint also marks whether bitmaps are decoded: onDetachedFromWindow nulls it, and
		// onAttachedToWindow decodes again only when it is null.
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void setStateChangeListener(OnStateChangeListener listener) {
		stateListener = listener;
	}

	private final float tolerance = 4;

	/**
	 * Updates checked and calls the listener only on a real change, so a repeated request for the
	 * same state stays silent.
	 */
	private void notifyListener(boolean status) {
		if (this.checked != status) {
			this.checked = status;

			if (stateListener != null)
				stateListener.onStateChanged(this, status);
		}
	}

	/**
	 * The target is maxX for checked and minX for unchecked. When animating, the handler is made
	 * on first use on the calling thread's looper. Any pending animator is removed before a new
	 * one starts from the current thumbX, and checked and the listener change at once, before the
	 * thumb arrives. Without animation the thumb and state jump and no listener is called.
	 */
	private void applyState(final boolean status, boolean animate) {
		synchronized (this) {
			final int targetX = status ? maxX : minX;
			FileLogger.logDebug("SlideButton", "flushState:" + this.checked + "->" + status + "/" + targetX);
			if (animate) {
				if (handler == null)
					handler = new Handler();
				if (animator != null)
					handler.removeCallbacks(animator);
				animator = new SlideAnimator(SlideButton.this, (int) thumbX, targetX);
				handler.post(animator);
				redraw();
				notifyListener(status);
			} else {
				thumbX = targetX;
				this.checked = status;
				redraw();
			}
		}
	}

	public void flushState(boolean status, boolean animate) {
		FileLogger.logDebug("SlideButton", "flushState: setStatus");
		applyState(status, animate);
	}

	/**
	 * True when the thumb's center is at or right of the view's center. Example: a 100px view,
	 * 40px thumb and thumbX 30 give 50 >= 50, so a release there settles checked.
	 */
	public boolean isOverRight(float thumbX) {
		float thumbCenter = thumbX + thumbOff.getWidth() / 2;
		float viewCenter = getWidth() / 2;
		FileLogger.logDebug("SlideButton", "isOverRight:" + thumbX + "/" + thumbCenter + "/" + viewCenter);
		if (thumbCenter >= viewCenter) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getStatus() {
		return checked;
	}

	@Override
	public void onClick(View v) {
		// Ignored while a drag is in progress, so only taps toggle here.
		if (dragging == false) {
			FileLogger.logDebug("SlideButton", "flushState: onClick");
			applyState(!checked, true);
			redraw();
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (paint == null)
			decodeImages();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		uncheckedBitmap.recycle();
		checkedBitmap.recycle();
		thumbOff.recycle();

		thumbOff = null;
		checkedBitmap = null;
		uncheckedBitmap = null;
		paint = null;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int paddingLeft = getPaddingLeft();
		if (this.checkedBitmap != null && checked) {
			canvas.drawBitmap(checkedBitmap, 0, 0, paint);
		} else {
			canvas.drawBitmap(uncheckedBitmap, 0, 0, paint);
		}

		int padding = 0;
		// Centers the thumb vertically: a 60px background and a 40px thumb give a top offset of
		// 10.
		padding = (checkedBitmap.getHeight() - thumbOn.getHeight()) / 2;
		// During a drag the thumb image shows the side it would settle on, not the current state.
		if (dragging) {
			Bitmap selectBitmap = isOverRight(thumbX) ? thumbOn : thumbOff;
			canvas.drawBitmap(selectBitmap, thumbX, padding, paint);
		} else {
			canvas.drawBitmap(checked ? thumbOn : thumbOff, thumbX, padding, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Size comes only from the unchecked background, whatever the parent's measure spec
		// allows.
		int width = uncheckedBitmap.getWidth();
		int height = uncheckedBitmap.getHeight();
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		switch (event.getAction()) {
		// DOWN goes on to super so the view can still recognize a tap and call onClick.
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			float distance = event.getX() - touchX;
			// Moves the thumb by the finger's travel since the last event, clamped to minX..maxX.
			thumbX += distance;
			thumbX = Math.max(thumbX, minX);
			thumbX = Math.min(thumbX, maxX);
			touchX = event.getX();
			redraw();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// After a drag the thumb settles by its center and the event is consumed here.
			// Skipping super means no click fires, so the release does not toggle a second time.
			if (dragging) {
				boolean check = isOverRight(thumbX);
				FileLogger.logDebug("SlideButton", "flushState: ACTION_UP");
				applyState(check, true);
				dragging = false;
				redraw();
				return handled;
			}
			break;
		default:
			break;
		}
		handled = super.onTouchEvent(event);
		return handled;
	}

	/**
	 * Sets the state without animation and without calling the listener.
	 */
	public void setStatus(boolean status) {
		flushState(status, false);
	}
}
