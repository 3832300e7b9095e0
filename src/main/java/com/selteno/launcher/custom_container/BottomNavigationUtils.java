package com.selteno.launcher.custom_container;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Bottom navigation helpers.
 */
public class BottomNavigationUtils {

    /**
     * Shows every item with its label, without the shifting animation used for more than three
     * items.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
