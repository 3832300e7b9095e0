package com.selteno.launcher.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import util.log.Logger;

/**
 * Frees memory by asking the system to end the background processes of the other installed apps
 * (needs KILL_BACKGROUND_PROCESSES). Runs off the main thread.
 */
public class MemoryBooster {

    /**
     * Starts the boost; the callback, when given, runs on the main thread once it is done.
     */
    public static void boost(Context context, final Runnable onBoosted) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                killBackgroundProcesses(appContext);
                if (onBoosted != null) {
                    new Handler(Looper.getMainLooper()).post(onBoosted);
                }
            }
        }).start();
    }

    private static void killBackgroundProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        String ownPackage = context.getPackageName();
        List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo application : applications) {
            if (application.packageName.equals(ownPackage)
                    || (application.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            try {
                activityManager.killBackgroundProcesses(application.packageName);
            } catch (SecurityException e) {
                Logger.error(e);
                return;
            }
        }
    }
}
