/*
 * Keeps a single package-added receiver in static fields. waitForInstall releases any earlier wait
 * and then registers a new receiver on the application context. That receiver ignores other
 * packages; on a match it unregisters itself through release() before it calls the listener, so
 * the listener fires once per wait. Both methods are synchronized on the class.
 */
package com.dramerio.genericthemelibrary.listeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Waits for one package to be installed (ACTION_PACKAGE_ADDED) and tells the listener once.
 * Only one wait is kept; a new one replaces the previous.
 */
public class InstallAppService {

    private static Context registeredContext;
    private static BroadcastReceiver receiver;

    public static synchronized void waitForInstall(Activity activity, final String packageName,
                                                   final InstallListener listener) {
        // Release runs first, so even the early return for null input still cancels the earlier
        // wait.
        release();
        if (activity == null || packageName == null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data == null || !packageName.equals(data.getSchemeSpecificPart())) return;
                release();
                if (listener != null) listener.onInstalled(packageName);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED carries the package in a package: URI, so the filter matches only
        // when this scheme is added.
        filter.addDataScheme("package");
        registeredContext = activity.getApplicationContext();
        registeredContext.registerReceiver(receiver, filter);
    }

    /** Stops waiting. */
    public static synchronized void release() {
        if (registeredContext != null && receiver != null) {
            try {
                registeredContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
        }
        registeredContext = null;
        receiver = null;
    }
}
