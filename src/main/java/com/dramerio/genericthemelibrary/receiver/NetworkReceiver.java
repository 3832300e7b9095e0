package com.dramerio.genericthemelibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dramerio.genericthemelibrary.LauncherDetector;
import com.dramerio.genericthemelibrary.gdpr.ThemedActivity;

/**
 * Shows or hides the GDPR dialog whenever connectivity changes.
 */
public class NetworkReceiver extends BroadcastReceiver {
    protected ThemedActivity callback;

    public NetworkReceiver(ThemedActivity callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No network shows the connectivity dialog and a connected one hides it. The callback
        // must be non-null.
        if (!LauncherDetector.isConnected(context)) {
            callback.showGdprDialog();
        } else {
            callback.hideGdprDialog();
        }
    }
}
