package com.android.launcher3;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The desktop grid for this screen: countX columns and countY rows of cells, and the icon size in
 * pixels.
 */
public class DeviceProfile {

    private static final int MIN_COUNT = 4;
    private static final int MAX_COUNT = 6;
    /** Smallest cell, in dp. */
    private static final float CELL_WIDTH_DP = 80f;
    private static final float CELL_HEIGHT_DP = 100f;
    /** Room for the status bar and the strip under the grid, in dp. */
    private static final float RESERVED_HEIGHT_DP = 120f;
    private static final float ICON_SIZE_DP = 48f;

    public int countX;
    public int countY;
    public int iconSize;

    public DeviceProfile(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        float heightDp = metrics.heightPixels / metrics.density;
        countX = clamp((int) (widthDp / CELL_WIDTH_DP));
        countY = clamp((int) ((heightDp - RESERVED_HEIGHT_DP) / CELL_HEIGHT_DP));
        iconSize = Utilities.pxFromDp(ICON_SIZE_DP, metrics);
    }

    private static int clamp(int count) {
        return Math.max(MIN_COUNT, Math.min(MAX_COUNT, count));
    }
}
