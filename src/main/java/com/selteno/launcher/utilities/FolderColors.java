/*
 * Turns a stored folder color into a color int. The input may be one of the sixteen folder color
 * resource ids, which is resolved. It may instead be an already resolved color equal to one of
 * those sixteen, which is returned unchanged. Any other value falls back to the color of
 * folder_background_1.
 */
package com.selteno.launcher.utilities;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.selteno.launcher.R;

public class FolderColors {
    public static int resolveFolderColor(Context context, int selectedColor) {
        // Resource ids are checked first, so a value equal to an id is always treated as an id,
        // even if it could also be read as a color.
        switch (selectedColor) {

            case R.color.folder_background_0:
            case R.color.folder_background_1:
            case R.color.folder_background_2:
            case R.color.folder_background_3:
            case R.color.folder_background_4:
            case R.color.folder_background_5:
            case R.color.folder_background_6:
            case R.color.folder_background_7:
            case R.color.folder_background_8:
            case R.color.folder_background_9:
            case R.color.folder_background_10:
            case R.color.folder_background_11:
            case R.color.folder_background_12:
            case R.color.folder_background_13:
            case R.color.folder_background_14:
            case R.color.folder_background_15:
                // The id is resolved through the given context, so the result follows that
                // context's resources.
                return ContextCompat.getColor(context, selectedColor);

            default:
                break;
        }

        // The value may already be a resolved color
        int folder_background_0 = ContextCompat.getColor(context, R.color.folder_background_0);
        // Each palette color is resolved and compared in turn, and the first match returns at
        // once, so later entries are not looked up.
        if (selectedColor == folder_background_0) return selectedColor;

        int folder_background_1 = ContextCompat.getColor(context, R.color.folder_background_1);
        if (selectedColor == folder_background_1) return selectedColor;

        int folder_background_2 = ContextCompat.getColor(context, R.color.folder_background_2);
        if (selectedColor == folder_background_2) return selectedColor;

        int folder_background_3 = ContextCompat.getColor(context, R.color.folder_background_3);
        if (selectedColor == folder_background_3) return selectedColor;

        int folder_background_4 = ContextCompat.getColor(context, R.color.folder_background_4);
        if (selectedColor == folder_background_4) return selectedColor;

        int folder_background_5 = ContextCompat.getColor(context, R.color.folder_background_5);
        if (selectedColor == folder_background_5) return selectedColor;

        int folder_background_6 = ContextCompat.getColor(context, R.color.folder_background_6);
        if (selectedColor == folder_background_6) return selectedColor;

        int folder_background_7 = ContextCompat.getColor(context, R.color.folder_background_7);
        if (selectedColor == folder_background_7) return selectedColor;

        int folder_background_8 = ContextCompat.getColor(context, R.color.folder_background_8);
        if (selectedColor == folder_background_8) return selectedColor;

        int folder_background_9 = ContextCompat.getColor(context, R.color.folder_background_9);
        if (selectedColor == folder_background_9) return selectedColor;

        int folder_background_10 = ContextCompat.getColor(context, R.color.folder_background_10);
        if (selectedColor == folder_background_10) return selectedColor;

        int folder_background_11 = ContextCompat.getColor(context, R.color.folder_background_11);
        if (selectedColor == folder_background_11) return selectedColor;

        int folder_background_12 = ContextCompat.getColor(context, R.color.folder_background_12);
        if (selectedColor == folder_background_12) return selectedColor;

        int folder_background_13 = ContextCompat.getColor(context, R.color.folder_background_13);
        if (selectedColor == folder_background_13) return selectedColor;

        int folder_background_14 = ContextCompat.getColor(context, R.color.folder_background_14);
        if (selectedColor == folder_background_14) return selectedColor;

        int folder_background_15 = ContextCompat.getColor(context, R.color.folder_background_15);
        if (selectedColor == folder_background_15) return selectedColor;

        // Fall back to the default folder color
        return ContextCompat.getColor(context, R.color.folder_background_1);
    }
}
