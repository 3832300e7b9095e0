/*
 * Keeps an app's icon badge count in the badge content provider that the listed launchers read,
 * and reads it back. On Lollipop and later, writes go first to a helper that is used only when it
 * reports support for the context. Otherwise the write falls back to querying the provider's rows
 * for the package. Every matching row has its count overwritten, and a new row is inserted only
 * when no row matches the component's class. The read path runs a single query and returns the
 * count from it, or -1.
 */
package com.android.launcher3.timmystudios.badger.provider;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.android.launcher3.timmystudios.badger.BadgeException;
import com.android.launcher3.timmystudios.badger.BadgeInfo;
import com.android.launcher3.timmystudios.badger.util.CursorUtils;

import java.util.Arrays;
import java.util.List;

public class SamsungBadger implements BadgeInfo
{
    /**
     * Column order matters: the update loop reads the row id by position 0, while the other
     * columns are looked up by name.
     */
    private static final String[] projection = new String[]{"_id", "class", "badgecount"};
    /**
     * Stays null before Lollipop, so the null check in setBadgeCount sends older devices straight
     * to the provider path.
     */
    private Api21BadgeHelper delegate;

    public SamsungBadger()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.delegate = new Api21BadgeHelper();
        }
    }

    @Override
    public void setBadgeCount(Context context, ComponentName cn, int badgeCount) throws BadgeException
    {
        if ((this.delegate != null) && (this.delegate.isSupported(context)))
        {
            this.delegate.setBadgeCount(context, cn, badgeCount);
            return;
        }
        Uri uri = Uri.parse("content://com.sec.badge/apps?notify=true");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        boolean entryActivityExists = false;
        try
        {
            // Only the package is filtered here, so rows for every activity of the package come
            // back. A null cursor skips both the update and the insert, leaving the badge
            // unchanged.
            cursor = contentResolver.query(uri, projection, "package=?", new String[]{cn.getPackageName()}, null);
            if (cursor != null)
            {
                String entryActivityName = cn.getClassName();
                while (cursor.moveToNext())
                {
                    int id = cursor.getInt(0);
                    // Update values carry only the count. The package and class of an existing row
                    // are left as they are.
                    ContentValues contentValues = buildValues(cn, badgeCount, false);
                    contentResolver.update(uri, contentValues, "_id=?", new String[]{String.valueOf(id)});
                    // For example, if the package has rows for classes A and B and the component
                    // is B, both rows get the new count and nothing is inserted. With only A
                    // present, A is updated and a new B row is added.
                    if (entryActivityName.equals(cursor.getString(cursor.getColumnIndex("class"))))
                    {
                        entryActivityExists = true;
                    }
                }
                if (!entryActivityExists)
                {
                    // Passing true adds package and class, so the inserted row can be found by the
                    // next package query.
                    ContentValues contentValues = buildValues(cn, badgeCount, true);
                    contentResolver.insert(uri, contentValues);
                }
            }
        }
        finally
        {
            CursorUtils.close(cursor);
        }
    }

    private ContentValues buildValues(ComponentName componentName, int badgeCount, boolean isInsert)
    {
        ContentValues values = new ContentValues();
        if (isInsert)
        {
            values.put("package", componentName.getPackageName());
            values.put("class", componentName.getClassName());
        }
        values.put("badgecount", badgeCount);
        return values;
    }

    @Override
    public List<String> getSupportedPackages()
    {
        return Arrays.asList(new String[]{"com.sec.android.app.launcher", "com.sec.android.app.twlauncher"});
    }

    @Override
    public int getBadgeCount(Context context, String packageName, String className) {
        Uri uri = Uri.parse("content://com.sec.badge/apps?notify=true");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        int value = -1;
        try {
            // An empty or null class name widens the query to every row of the package.
            boolean hasClassName = className != null && className.length() > 0;
            String[] selectionArgs = hasClassName ? new String[]{packageName, className} : new String[]{packageName};
            cursor = contentResolver.query(uri, projection,"package=?" + (hasClassName ? " AND class=?" : ""), selectionArgs, null);
            if (cursor != null) {
                // Each row overwrites value, so when several rows match, the last row's count is
                // returned.
                while (cursor.moveToNext()) {
                    if (cursor.getColumnIndex("badgecount") >= 0) {
                        value = cursor.getInt(cursor.getColumnIndex("badgecount"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return value;
    }

    @Override
    public String getPackageNameKey() {
        return "badge_count_package_name";
    }

    @Override
    public String getClassNameKey() {
        return "badge_count_class_name";
    }

    @Override
    public String getCountKey() {
        return "badge_count";
    }
}
