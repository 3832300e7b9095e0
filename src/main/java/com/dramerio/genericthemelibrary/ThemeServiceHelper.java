/*
 * Records the applied state in the theme library's preferences. Checks whether this app's own
 * ApplyThemeService or ThemeSyncService is running by matching the simple class name against the
 * running services that belong to this package.
 */
package com.dramerio.genericthemelibrary;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * State of the apply-reminder services (ApplyThemeService, ThemeSyncService).
 */
public class ThemeServiceHelper {

    public static void notifyThemeApplied(Context context) {
        ThemeHelper.prefs(context).edit().putBoolean(ThemeHelper.KEY_THEME_APPLIED, true).apply();
    }

    public static boolean isApplyServiceRunning(Context context) {
        return isServiceRunning(context, "ApplyThemeService");
    }

    public static boolean isSyncServiceRunning(Context context) {
        return isServiceRunning(context, "ThemeSyncService");
    }

    /**
     * The sync has done its work while the theme is still not applied: the apply reminder has
     * been shown, so no new sync is started.
     */
    public static boolean isSyncInProgress(Context context) {
        // True only when the theme is not applied yet and an apply-notification time has been
        // stored; the default of 0 counts as never shown.
        return !ThemeHelper.isThemeApplied(context)
                && ThemeHelper.prefs(context).getLong(ThemeHelper.KEY_APPLY_NOTIFICATION_SHOWN, 0) > 0;
    }

    @SuppressWarnings("deprecation")
    private static boolean isServiceRunning(Context context, String simpleName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        // Integer.MAX_VALUE asks for every running service the system will report.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null
                    && context.getPackageName().equals(info.service.getPackageName())
                    && info.service.getClassName().endsWith("." + simpleName)) {
                return true;
            }
        }
        return false;
    }
}
