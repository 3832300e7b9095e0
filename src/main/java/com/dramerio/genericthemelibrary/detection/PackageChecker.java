package com.dramerio.genericthemelibrary.detection;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * PackageChecker class that checks whether a package is installed.
 */
public class PackageChecker {

    /**
     * Checks if a package is installed.
     *
     * @param context the context to run the check in.
     * @param pkgName name of the package to find.
     * @return true if installed, false if not.
     */
    public static boolean isInstalled(Context context, String pkgName) {
        // Only NameNotFoundException maps to false; any other exception propagates.
        try {
            // Throws NameNotFoundException when the package is not installed. The returned info is
            // not used.
            context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
