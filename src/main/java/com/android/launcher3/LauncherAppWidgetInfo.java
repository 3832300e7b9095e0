package com.android.launcher3;

import android.content.ContentValues;

/**
 * A widget on the desktop, by the id the home screen's AppWidgetHost bound to its provider.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

    public final int appWidgetId;

    public LauncherAppWidgetInfo(int appWidgetId) {
        this.appWidgetId = appWidgetId;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId);
    }
}
