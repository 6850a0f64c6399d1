/*
 * An ImageView that changes its selected state behind a fade: it fades to transparent over 300 ms,
 * sets the new selected state when that fade ends, fades back in over 300 ms, and only then calls
 * the listener. The two animations are chained through their end callbacks, so the whole switch
 * takes about 600 ms and the change happens while the view is invisible.
 */
package net.bravilix.witness.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class ImageSwitcher extends ImageView {
    public ImageSwitcher(Context context) {
        super(context);
    }

    public ImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void switchImage(final boolean selected, final ImageSwitchListener callback) {
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300l);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs at the end of the fade-out, so the selected state flips while the view is
                // fully transparent.
                ImageSwitcher.super.setSelected(selected);

                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(300l);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // callback is used without a null check, so callers must pass one.
                        callback.onImageSwitch(ImageSwitcher.this);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(fadeOut);
    }
}
