/*
 * Exposes Wi-Fi as a two-state tile on devices with the Wi-Fi feature. getState reads whether the
 * radio is enabled, and apply switches it with WifiManager, refusing while a switch is still in
 * progress.
 */
package com.selteno.launcher.model.tiles;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.selteno.launcher.R;
import com.selteno.launcher.model.selection.SelectableItem;
import com.selteno.launcher.model.selection.TrioItem;

public class WifiTile extends TrioItem {
    private WifiManager wifiManager;
    private PackageManager packageManager;
    private SelectableItem onState;
    private SelectableItem offState;

    public WifiTile(Context context) {
        // The manager comes from the application context so it does not hold on to a shorter-lived
        // context passed in.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        packageManager = context.getPackageManager();

        onState = new SelectableItem(1, R.drawable.wifi_dark_gray);
        offState = new SelectableItem(0, R.drawable.wifi_light_gray);
    }

    @Override
    public int getTitle() {
        return R.string.quick_settings_wifi_title;
    }

    @Override
    public boolean isActive() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    @Override
    public SelectableItem getState() {
        if (wifiManager.isWifiEnabled())
            return onState;
        return offState;
    }

    @Override
    public boolean apply(SelectableItem item) {
        int currentWifiState = wifiManager.getWifiState();
        // While the radio is enabling or disabling, a new request is dropped and false returned,
        // so taps during a transition do nothing.
        if (currentWifiState == WifiManager.WIFI_STATE_DISABLING
                || currentWifiState == WifiManager.WIFI_STATE_ENABLING)
            return false;

        wifiManager.setWifiEnabled(item.equals(onState));
        // Returns true once the request is made; the result of setWifiEnabled is not checked.
        return true;
    }

    @Override
    public SelectableItem getPrimary() {
        return onState;
    }

    @Override
    public SelectableItem getSecondary() {
        return offState;
    }
}
