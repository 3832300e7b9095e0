package com.selteno.launcher.widgets.appnext;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Asks every home-screen widget of this app to redraw, e.g. after new weather data or a change of
 * temperature unit.
 */
public class WidgetRefresher {

    public static void refresh(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) {
            return;
        }
        ComponentName provider = new ComponentName(context, WeatherWidgetProvider.class);
        int[] ids = appWidgetManager.getAppWidgetIds(provider);
        if (ids == null || ids.length == 0) {
            return;
        }
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(provider);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }
}
