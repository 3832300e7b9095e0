package com.android.launcher3.timmystudios.badger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * A launcher's way of storing app badge counts, and the extras its badge broadcast carries.
 */
public interface BadgeInfo {

    void setBadgeCount(Context context, ComponentName componentName, int badgeCount) throws BadgeException;

    /**
     * @return the stored count, -1 when there is none
     */
    int getBadgeCount(Context context, String packageName, String className);

    /**
     * Launcher packages that use this way.
     */
    List<String> getSupportedPackages();

    String getPackageNameKey();

    String getClassNameKey();

    String getCountKey();
}
