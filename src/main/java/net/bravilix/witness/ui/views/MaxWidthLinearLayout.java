/*
 * A LinearLayout that measures as usual and then cuts its measured width down to maxWidth, keeping
 * the measured height.
 */
package net.bravilix.witness.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.bravilix.witness.R;

public class MaxWidthLinearLayout extends LinearLayout {
    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        // Integer.MAX_VALUE as the default means no limit. The field initializer below runs before
        // this constructor body, so it does not overwrite the attribute value; the one-argument
        // constructor keeps the default.
        maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxWidth, Integer.MAX_VALUE);
        a.recycle();
    }

    private int maxWidth = Integer.MAX_VALUE;

    public int getmMaxWidth() {
        return maxWidth;
    }

    public void setmMaxWidth(int mMaxWidth) {
        this.maxWidth = mMaxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only this layout's own width is cut; children keep the sizes measured against the wider
        // spec. A new value from setmMaxWidth applies at the next measure.
        if (getMeasuredWidth() > maxWidth)
            setMeasuredDimension(maxWidth, getMeasuredHeight());
    }
}
