/*
 * Passes touch events to its children unchanged, except while the map fragment is in
 * select-location mode: then every event after a down is moved to that down's coordinates, so
 * children see moves and ups at the point where the touch began.
 */
package net.bravilix.witness.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import net.bravilix.witness.ui.discussion.MapFragment;

public class MapRelativeLayout extends RelativeLayout {
    /**
     * Must be set through setMapFragment before the first touch, because dispatchTouchEvent reads
     * it on every event.
     */
    MapFragment mapFragment;
    float downX;
    float downY;

    public MapRelativeLayout(Context context) {
        super(context);
    }

    public MapRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;

        if (!mapFragment.isSelectLocationMode()) {
            // alter touch events only in select location mode
            result = super.dispatchTouchEvent(ev);
        } else {
            // keep every later event at the position of the down event
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            } else {
                // The event is moved in place before it reaches the children, so a drag from (120,
                // 340) to (200, 400) is still delivered at (120, 340).
                ev.setLocation(downX, downY);
            }

            result = super.dispatchTouchEvent(ev);
        }

        return result;
    }

    public void setMapFragment(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }
}
