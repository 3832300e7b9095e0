/*
 * Reads and writes the theme library's private shared preferences: whether the theme is applied,
 * and when the apply and rate notifications were last shown.
 */
package com.dramerio.genericthemelibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Apply state of the theme in the other launcher, and the reminders shown about it.
 */
public class ThemeHelper {

    static final String PREFS = "generic_theme_library";
    static final String KEY_THEME_APPLIED = "theme_applied";
    static final String KEY_APPLY_NOTIFICATION_SHOWN = "apply_notification_shown";
    static final String KEY_RATE_NOTIFICATION_SHOWN = "rate_notification_shown";

    /**
     * Each accessor opens this same private file, and ThemeServiceHelper reads and writes these
     * keys in it as well.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isThemeApplied(Context context) {
        return prefs(context).getBoolean(KEY_THEME_APPLIED, false);
    }

    public static void markApplyNotificationShown(Context context) {
        // Stores the current time in milliseconds rather than a flag, so any nonzero value means
        // the notification has been shown.
        prefs(context).edit().putLong(KEY_APPLY_NOTIFICATION_SHOWN, System.currentTimeMillis()).apply();
    }

    public static void markRateNotificationShown(Context context) {
        prefs(context).edit().putLong(KEY_RATE_NOTIFICATION_SHOWN, System.currentTimeMillis()).apply();
    }
}
