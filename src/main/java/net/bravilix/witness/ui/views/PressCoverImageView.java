/*
 * ImageView that fills itself with a color from resources while a press lasts. Touch events set
 * the public pressed flag and ask for redraws. onDraw paints the color over the image only when
 * pressed and showCover are both true, and setShowCover can turn the cover off.
 */
package net.bravilix.witness.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import net.bravilix.witness.R;

/**
 * 按下时会出现遮盖层的ImageView
 */
public class PressCoverImageView extends ImageView {
	/**是否处于按下状态*/
	public boolean pressed = false;
	/**遮盖层颜色*/
	private int coverColor;
	boolean showCover = true;

	public PressCoverImageView(Context context) {
		super(context);
		loadCoverColor();
	}

	private void loadCoverColor() {
		coverColor = this.getResources().getColor(R.color.clicked_cover_color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pressed && showCover)
			canvas.drawColor(coverColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The cover shows only after the system pressed-state delay. If the UP of a quick tap
		// arrives first, it clears pressed, so the delayed runnable skips its redraw and the cover
		// never appears.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressed = true;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pressed)
						invalidate();
				}
			}, ViewConfiguration.getPressedStateDuration());
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE){
			pressed = false;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

		}
		// Every event is passed on so the ImageView keeps its normal press and click handling.
		return super.onTouchEvent(event);
	}
	
	public void setShowCover(boolean showCover){
		this.showCover = showCover;
	}
}
