/*
 * A TextView whose touches go first to its movement method, so spans such as links can react, and
 * then to the normal TextView handling, and whose clicks can be skipped one at a time.
 * setOnClickListener keeps the caller's listener and installs the view itself, so each click
 * passes through onClick, where a pending preventNextClick flag swallows exactly one click.
 */
package net.bravilix.witness.ui.views;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickPreventableTextView extends TextView implements View.OnClickListener {
    /**
     * True only while super.onTouchEvent runs inside onTouchEvent, so isTouching tells whether a
     * call comes from within that handling.
     */
    private boolean touching = false;

    public ClickPreventableTextView(Context context) {
        super(context);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean skipNextClick;
    private OnClickListener userClickListener;

    public boolean isTouching() {
        return touching;
    }

    public void preventNextClick() {
        this.skipNextClick = true;
    }

    @Override
    public void onClick(View v) {
        if (skipNextClick) {
            // Clearing the flag here means one preventNextClick cancels one click, not all later
            // ones.
            skipNextClick = false;
        } else if (userClickListener != null) {
            userClickListener
                    .onClick(v);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (getMovementMethod() != null) {
            getMovementMethod().onTouchEvent(this, (Spannable) getText(),
                    event);
        }
        touching = true;
        boolean result = super.onTouchEvent(event);
        touching = false;
        return result;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        userClickListener = l;
        super.setOnClickListener(this);
    }
}
