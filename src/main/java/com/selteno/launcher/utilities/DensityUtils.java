package com.selteno.launcher.utilities;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent sizes to pixels for the current display.
 */
public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
