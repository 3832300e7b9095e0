package com.selteno.launcher.utilities;

import android.content.Context;

import com.android.launcher3.Utilities;

/**
 * Converts density-independent sizes to pixels for the current display.
 */
public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return Utilities.pxFromDp(dp, context.getResources().getDisplayMetrics());
    }
}
