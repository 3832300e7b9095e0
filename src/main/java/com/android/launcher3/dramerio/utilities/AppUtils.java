/*
 * Answers package questions through the package manager and opens URLs in other apps.
 * getAppSettingsInfoList turns every launcher activity into an AppSettingsInfo whose id comes from
 * its package and activity names. getAppItemId searches that list, removeOwnApps filters a copy of
 * it, and openMarketUrl goes through openUrl.
 */
package com.android.launcher3.dramerio.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;

import com.android.launcher3.dramerio.model.AppSettingsInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Package queries and store links used by the launcher's own parts.
 */
public class AppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context or a null or empty name gives false without asking the package manager.
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // An unknown package throws NameNotFoundException, so reaching the next line means it
            // is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * A new user is one whose copy of the app was installed fresh, never updated.
     */
    public static boolean isNewUser(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Equal times mean the package was never updated; any failure, an unknown package
            // included, counts as a new user.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return true;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * One entry per launchable activity on the device, with the id its stored settings row has.
     */
    public static List<AppSettingsInfo> getAppSettingsInfoList(Context context) {
        List<AppSettingsInfo> list = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An app with two launcher activities yields two entries, one per activity.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (activities != null) {
            for (ResolveInfo info : activities) {
                list.add(new AppSettingsInfo(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        return list;
    }

    /**
     * Drops this app's own entries from the list, so the launcher cannot hide itself.
     */
    public static List<AppSettingsInfo> removeOwnApps(Context context, List<AppSettingsInfo> apps) {
        // Works on a copy, so the caller's list is unchanged; every activity of this app is
        // dropped, matched by package name.
        List<AppSettingsInfo> result = new ArrayList<>(apps);
        Iterator<AppSettingsInfo> iterator = result.iterator();
        while (iterator.hasNext()) {
            if (context.getPackageName().equals(iterator.next().getPackageName())) {
                iterator.remove();
            }
        }
        return result;
    }

    /**
     * The settings id of the package's first launchable activity; 0 when it has none.
     */
    public static long getAppItemId(Context context, String packageName) {
        // Queries the package manager anew on each call. The first match in query order wins, and
        // a package without a launcher activity, or a null name, ends at 0.
        for (AppSettingsInfo info : getAppSettingsInfoList(context)) {
            if (info.getPackageName().equals(packageName)) {
                return info.get_id();
            }
        }
        return 0;
    }

    public static void openUrl(Context context, String url) {
        if (context == null || url == null || url.length() == 0) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A context that is not an Activity needs NEW_TASK to start one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures such as no app handling the URL are printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    public static void openMarketUrl(Context context, String marketUrl) {
        openUrl(context, marketUrl);
    }
}
