/*
 * Gives the dp-to-pixel conversion in this package, rounded as DensityUtil.dpToPx rounds it.
 */
package com.fenlevo.utils.ui.unit;

import android.content.Context;

import com.fenlevo.utils.helper.DensityUtil;

public class UnitConverter {

    public static int dipToPx(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }
}
