/*
 * Sends badge counts as a broadcast with the BADGE_COUNT_UPDATE action, carrying the package name,
 * class name and count as extras. isSupported reports whether any receiver is registered for that
 * action, and setBadgeCount does not check this itself.
 */
package com.android.launcher3.timmystudios.badger.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Sets a badge count with the badge broadcast, on devices where a receiver listens for it.
 */
public class Api21BadgeHelper {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String EXTRA_PACKAGE_NAME = "badge_count_package_name";
    public static final String EXTRA_CLASS_NAME = "badge_count_class_name";
    public static final String EXTRA_COUNT = "badge_count";

    public boolean isSupported(Context context) {
        List<ResolveInfo> receivers = context.getPackageManager()
                .queryBroadcastReceivers(new Intent(ACTION_BADGE_COUNT_UPDATE), 0);
        // A null list and an empty list both mean unsupported.
        return receivers != null && !receivers.isEmpty();
    }

    public void setBadgeCount(Context context, ComponentName componentName, int badgeCount) {
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_PACKAGE_NAME, componentName.getPackageName());
        intent.putExtra(EXTRA_CLASS_NAME, componentName.getClassName());
        intent.putExtra(EXTRA_COUNT, badgeCount);
        // An implicit broadcast with no reply, so nothing here confirms that a badge changed.
        context.sendBroadcast(intent);
    }
}
