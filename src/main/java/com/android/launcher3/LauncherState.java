package com.android.launcher3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.HashMap;

/**
 * Process-wide launcher state: the desktop icons drawn for the current theme (cleared when the
 * theme changes) and small helpers.
 */
public class LauncherState {

    /** Desktop icons by item key, for the current theme; null after a theme change. */
    public static HashMap<String, Drawable> themeCache;

    /**
     * Makes sure the launcher's application state exists.
     */
    public static void ensureInitialized() {
        LauncherAppState.getInstance();
    }

    public static HashMap<String, Drawable> getThemeCache() {
        if (themeCache == null) {
            themeCache = new HashMap<>();
        }
        return themeCache;
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
