/*
 * Keeps one lazily created instance that holds the desktop model, a device profile built on first
 * request and a counter for new screen ids. The application context is static and set through
 * setApplicationContext; internal work falls back to ApplicationManager's context while it is
 * unset. newScreenId takes the highest of the stored screen ids, the highest desktop screen in the
 * favourites table and the last id it returned.
 */
package com.android.launcher3;

import android.content.Context;
import android.database.Cursor;

import com.selteno.launcher.ApplicationManager;

/**
 * The launcher's process-wide state: its application context, the desktop model, the grid and
 * new screen ids.
 */
public class LauncherAppState {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static LauncherAppState instance;
    /**
     * Static, so every caller shares it; storing the application context avoids keeping an
     * Activity passed in.
     */
    private static Context appContext;

    private final LauncherModel model = new LauncherModel();
    private DeviceProfile deviceProfile;
    /**
     * -1 stands for "none returned yet", so with no stored screens and no desktop rows the first
     * id is 0.
     */
    private long lastScreenId = -1;

    private LauncherAppState() {
    }

    public static synchronized LauncherAppState getInstance() {
        if (instance == null) {
            instance = new LauncherAppState();
        }
        return instance;
    }

    public static void setApplicationContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The context given to setApplicationContext; null until then.
     */
    public Context getContext() {
        return appContext;
    }

    /**
     * Lets the device profile and screen ids work even before setApplicationContext has run.
     */
    private Context context() {
        return appContext != null ? appContext : ApplicationManager.getAppContext();
    }

    public LauncherModel getModel() {
        return model;
    }

    public DeviceProfile getDeviceProfile() {
        if (deviceProfile == null) {
            // Built once from whichever context is available at the first call and reused from
            // then on.
            deviceProfile = new DeviceProfile(context());
        }
        return deviceProfile;
    }

    /**
     * An id above every stored screen id and every id handed out before.
     */
    public synchronized long newScreenId() {
        // Example: ScreenDb holds 0, 1 and 3, the highest desktop screen is 4 and the last
        // returned id is 2, so the result is 5.
        long max = lastScreenId;
        Context context = context();
        for (Long id : ScreenDb.getScreenIds(context)) {
            max = Math.max(max, id);
        }
        Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"MAX(" + LauncherSettings.Favorites.SCREEN + ")"},
                LauncherSettings.Favorites.CONTAINER + "=?",
                new String[]{String.valueOf(LauncherSettings.Favorites.CONTAINER_DESKTOP)}, null);
        if (c != null) {
            try {
                // MAX over no matching rows still gives one row whose value is null; the isNull
                // check skips it.
                if (c.moveToFirst() && !c.isNull(0)) {
                    max = Math.max(max, c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        // Remembered so two calls with no new rows in between return 5 and then 6, never the same
        // id twice.
        lastScreenId = max + 1;
        return lastScreenId;
    }
}
