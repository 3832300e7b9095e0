/*
 * Static helpers for text and pixel sizes; the private constructor blocks instances.
 */
package com.android.launcher3;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class Utilities {

    private Utilities() {
    }

    /**
     * The text without leading and trailing whitespace, "" for null.
     */
    public static String trim(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        // Rounds to the nearest pixel: 10.3 dp at density 2.0 gives 20.6, so 21.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }
}
