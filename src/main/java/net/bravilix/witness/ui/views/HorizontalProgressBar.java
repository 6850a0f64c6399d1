/*
 * Draws a flat horizontal bar: the whole view in a background color, then a left-aligned rectangle
 * in the progress color whose width is that share of the view width. setProgress keeps the value
 * and redraws only when it changes.
 */
package net.bravilix.witness.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.bravilix.witness.App;
import net.bravilix.witness.R;

public class HorizontalProgressBar extends View {
    /**
     * Both colors come from the App singleton's resources when the view is built, so that instance
     * must already exist.
     */
    final int progressColor = App.getInstance().getResources().getColor(R.color.download_progressbar);
    final int backgroundColor = App.getInstance().getResources().getColor(R.color.download_progressbar_background);
    Paint paint = new Paint();
    private int progress = 0;

    public HorizontalProgressBar(Context context) {
        super(context);
        init();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw background
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // draw progressbar
        int progressWidth = progress * getWidth() / 100;
        // The width above reads progress as a percent: 40 on a 250 px wide view gives 40 * 250 /
        // 100 = 100 px, and multiplying before dividing keeps integer division from rounding it to
        // 0.
        paint.setColor(progressColor);
        canvas.drawRect(0, 0, progressWidth, getHeight(), paint);
    }

    public void setProgress(int progress) {
        boolean needInvalidate = this.progress != progress;
        this.progress = progress;

        if (needInvalidate) {
            invalidate();
        }
    }
}
