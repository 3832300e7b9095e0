package com.dramerio.genericthemelibrary.detection;

import android.content.Context;

/**
 * InstallStatusChecker class that checks the install status of a package name.
 */
public abstract class InstallStatusChecker {

    /**
     * Get the status of a package name.
     *
     * @param context context to check status in.
     * @param pkgName name of the package to check.
     * @return status code of the install package.
     */
    public abstract int getStatus(Context context, String pkgName);

}
