package com.android.launcher3;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

/**
 * An installed widget provider with its size in desktop cells: the default span and the smallest
 * span it can be resized to.
 */
public class WidgetItem {

    public final AppWidgetProviderInfo info;
    public final ComponentName provider;
    public int spanX;
    public int spanY;
    public int minSpanX;
    public int minSpanY;

    /**
     * @param cellWidth  width of a desktop cell in pixels
     * @param cellHeight height of a desktop cell in pixels
     */
    public WidgetItem(AppWidgetProviderInfo info, int cellWidth, int cellHeight) {
        this.info = info;
        this.provider = info.provider;
        spanX = cells(info.minWidth, cellWidth);
        spanY = cells(info.minHeight, cellHeight);
        minSpanX = info.minResizeWidth > 0 ? Math.min(spanX, cells(info.minResizeWidth, cellWidth)) : spanX;
        minSpanY = info.minResizeHeight > 0 ? Math.min(spanY, cells(info.minResizeHeight, cellHeight)) : spanY;
    }

    private static int cells(int size, int cellSize) {
        if (cellSize <= 0) {
            return 1;
        }
        return Math.max(1, (size + cellSize - 1) / cellSize);
    }
}
