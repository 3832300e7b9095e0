/*
 * Serves two SQLite tables through the content provider interface. Each of query, insert, update
 * and delete first turns its URI into a Target, which picks the table and, for a /table/id URI,
 * narrows the selection to that row. The operation then runs on the database of the helper made in
 * onCreate. Writes that change rows are reported to the content resolver so that cursors from
 * query can reload.
 */
package com.android.launcher3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the launcher database: content://com.selteno.launcher.settings/favorites and
 * /workspaceScreens, with /<table>/<id> for one row.
 */
public class LauncherProvider extends ContentProvider {

    private static final String DATABASE_NAME = "launcher.db";
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // The helper opens the database, and creates its tables, only on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Throws IllegalArgumentException for a URI with no path or an unknown table, before the
        // database is touched.
        Target target = new Target(uri, selection, selectionArgs);
        Cursor cursor = helper.getReadableDatabase().query(target.table, projection, target.where, target.args, null, null, sortOrder);
        // Ties the cursor to the request URI, so a later notifyChange from insert, update or
        // delete can tell its observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A row id in the URI is ignored here; only its table is used.
        Target target = new Target(uri, null, null);
        long id = helper.getWritableDatabase().insert(target.table, null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be written, so the caller gets
        // null.
        if (id < 0) {
            return null;
        }
        // Built from the table name rather than the request URI: a workspaceScreens row inserted
        // with _id 7 yields .../workspaceScreens/7.
        Uri result = ContentUris.withAppendedId(Uri.parse("content://" + LauncherSettings.AUTHORITY + "/" + target.table), id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().delete(target.table, target.where, target.args);
        // Observers are told only when rows actually changed, using the caller's URI.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().update(target.table, values, target.where, target.args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * The table a URI names, and its selection narrowed to the row id when the URI has one.
     */
    private static class Target {
        final String table;
        final String where;
        final String[] args;

        Target(Uri uri, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().isEmpty()) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            String name = uri.getPathSegments().get(0);
            if (!LauncherSettings.Favorites.TABLE_NAME.equals(name) && !LauncherSettings.WorkspaceScreens.TABLE_NAME.equals(name)) {
                throw new IllegalArgumentException("Unknown table: " + uri);
            }
            table = name;
            // Exactly two path segments mean table/id. For /favorites/12 with selection
            // "container=?" and args {"-100"}, where becomes "_id=? AND (container=?)" and args
            // becomes {"12", "-100"}. Paths of any other length keep the caller's selection.
            if (uri.getPathSegments().size() == 2) {
                where = "_id=?" + (selection != null && selection.length() > 0 ? " AND (" + selection + ")" : "");
                int extra = selectionArgs != null ? selectionArgs.length : 0;
                args = new String[1 + extra];
                // The id goes first to match the leading _id placeholder; the caller's arguments
                // follow in order.
                args[0] = uri.getPathSegments().get(1);
                for (int i = 0; i < extra; i++) {
                    args[i + 1] = selectionArgs[i];
                }
            } else {
                where = selection;
                args = selectionArgs;
            }
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // In favorites, AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, and
            // the placement columns default to -1 until set.
            db.execSQL("CREATE TABLE " + LauncherSettings.Favorites.TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "itemType INTEGER NOT NULL DEFAULT 0,"
                    + "container INTEGER NOT NULL DEFAULT -1,"
                    + "screen INTEGER NOT NULL DEFAULT -1,"
                    + "cellX INTEGER NOT NULL DEFAULT -1,"
                    + "cellY INTEGER NOT NULL DEFAULT -1,"
                    + "spanX INTEGER NOT NULL DEFAULT 1,"
                    + "spanY INTEGER NOT NULL DEFAULT 1,"
                    + "smart_folder INTEGER NOT NULL DEFAULT 0,"
                    + "iconUrl TEXT,"
                    + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + "folderColor INTEGER NOT NULL DEFAULT 0"
                    + ");");
            // No AUTOINCREMENT here: callers supply _id, and screenRank holds the order.
            db.execSQL("CREATE TABLE " + LauncherSettings.WorkspaceScreens.TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "screenRank INTEGER NOT NULL DEFAULT 0"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
