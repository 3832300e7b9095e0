/*
 * Checks whether a package is installed, answering false for a null context or package name
 * instead of asking PackageChecker.
 */
package com.dramerio.tmelib.internal.advertising.tme.custom;

import android.content.Context;

import com.dramerio.genericthemelibrary.detection.PackageChecker;

public class PackageUtils {

    public static boolean isInstalled(Context context, String packageName) {
        return context != null && packageName != null && PackageChecker.isInstalled(context, packageName);
    }
}
