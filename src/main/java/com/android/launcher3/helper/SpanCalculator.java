/*
 * Finds, for one package, the largest spanX and the largest spanY over all of its installed widget
 * providers. WidgetItem turns each provider into cells, using a cell size derived from the screen
 * size and the device profile's grid. The two maxima can come from different widgets.
 */
package com.android.launcher3.helper;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.WidgetItem;

/**
 * Works out the largest desktop span among one package's widgets.
 */
public class SpanCalculator {

    private final Context context;

    public SpanCalculator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return {spanX, spanY}; {1, 1} for a package without widgets
     */
    public int[] calculateSpan(String packageName) {
        // Starts at 1x1, so the result is at least one cell on each axis even when no provider
        // matches.
        int[] span = {1, 1};
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return span;
        }
        DeviceProfile profile = LauncherAppState.getInstance().getDeviceProfile();
        // For example, 1080 px of width and countX 4 give 270 px cells; integer division drops any
        // remainder.
        int cellWidth = context.getResources().getDisplayMetrics().widthPixels / profile.countX;
        int cellHeight = context.getResources().getDisplayMetrics().heightPixels / profile.countY;
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (info.provider != null && info.provider.getPackageName().equals(packageName)) {
                WidgetItem item = new WidgetItem(info, cellWidth, cellHeight);
                span[0] = Math.max(span[0], item.spanX);
                span[1] = Math.max(span[1], item.spanY);
            }
        }
        return span;
    }
}
