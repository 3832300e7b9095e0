package com.android.launcher3.timmystudios.badger.util;

import android.database.Cursor;

public class CursorUtils {

    /**
     * Closes the cursor if there is one and it is open.
     */
    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
