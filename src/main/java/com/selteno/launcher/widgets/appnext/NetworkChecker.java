package com.selteno.launcher.widgets.appnext;

import android.content.Context;

import com.selteno.launcher.utilities.NetworkManager;

/**
 * Tells whether the device has a working network connection before the weather is requested.
 */
public class NetworkChecker {

    public static boolean isConnected(Context context) {
        return NetworkManager.getNetworkStatus(context).isConnected();
    }
}
