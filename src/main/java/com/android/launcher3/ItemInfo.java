package com.android.launcher3;

import android.content.ContentValues;

/**
 * One row of the favourites table: where an item sits (container, screen, cell, span) and its
 * title.
 */
public class ItemInfo {

    public long id = -1;
    public int itemType;
    public long container = -1;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public CharSequence title;

    /**
     * Fills the values stored for this item.
     */
    public void onAddToDatabase(ContentValues values) {
        values.put(LauncherSettings.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screenId);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
        values.put(LauncherSettings.Favorites.TITLE, title != null ? title.toString() : null);
    }
}
