/*
 * Reports whether a network is available, treating a null context as having no network.
 */
package com.dramerio.genericthemelibrary;

import android.content.Context;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return context != null && LauncherDetector.isConnected(context);
    }
}
