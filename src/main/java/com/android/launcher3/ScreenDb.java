package com.android.launcher3;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the desktop screens and the favourites through LauncherProvider.
 */
public class ScreenDb {

    /**
     * The desktop screen ids in their order.
     */
    public static List<Long> getScreenIds(Context context) {
        List<Long> screenIds = new ArrayList<>();
        Cursor c = context.getContentResolver().query(LauncherSettings.WorkspaceScreens.CONTENT_URI,
                new String[]{LauncherSettings.WorkspaceScreens._ID}, null, null,
                LauncherSettings.WorkspaceScreens.SCREEN_RANK);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    screenIds.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        return screenIds;
    }

    /**
     * Replaces the stored screens with the given ids, ranked in list order.
     */
    public static void saveScreenIds(Context context, List<Long> screenIds) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null);
        for (int rank = 0; rank < screenIds.size(); rank++) {
            ContentValues values = new ContentValues();
            values.put(LauncherSettings.WorkspaceScreens._ID, screenIds.get(rank));
            values.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, rank);
            cr.insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, values);
        }
    }

    /**
     * Stores the item at the given place and gives it the new row's id.
     */
    public static void addItemToDatabase(Context context, ItemInfo item, long container, long screenId, int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        Uri uri = context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        if (uri != null) {
            item.id = ContentUris.parseId(uri);
        }
    }

    /**
     * Writes the item's current values over its row.
     */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        context.getContentResolver().update(ContentUris.withAppendedId(LauncherSettings.Favorites.CONTENT_URI, item.id),
                values, null, null);
    }

    /**
     * Deletes the folder's row and the rows of everything inside it.
     */
    public static void deleteFolder(Context context, FolderInfo folder) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(LauncherSettings.Favorites.CONTENT_URI, LauncherSettings.Favorites.CONTAINER + "=?",
                new String[]{String.valueOf(folder.id)});
        for (ShortcutInfo item : folder.contents) {
            cr.delete(ContentUris.withAppendedId(LauncherSettings.Favorites.CONTENT_URI, item.id), null, null);
        }
        cr.delete(ContentUris.withAppendedId(LauncherSettings.Favorites.CONTENT_URI, folder.id), null, null);
    }
}
