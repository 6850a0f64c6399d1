/*
 * Scales between density-independent pixels and screen pixels, using the display density from the
 * given context's resources.
 */
package com.fenlevo.utils.helper;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen's density.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5.0, so the result is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * The result is not rounded, so it may be fractional.
     */
    public static float pxToDip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
