/*
 * Shows whether location is enabled as a two-state tile on devices with GPS hardware. getState
 * reads the secure LOCATION_MODE setting. apply cannot change it directly and instead opens the
 * system location settings screen for the user.
 */
package com.selteno.launcher.model.tiles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selteno.launcher.R;
import com.selteno.launcher.model.selection.SelectableItem;
import com.selteno.launcher.model.selection.TrioItem;

public class GpsTile extends TrioItem {
    private Context context;
    private SelectableItem onState;
    private SelectableItem offState;
    private PackageManager packageManager;

    public GpsTile(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();

        onState = new SelectableItem(1, R.drawable.gps_dark_gray);
        offState = new SelectableItem(0, R.drawable.gps_light_gray);
    }

    @Override
    public int getTitle() {
        return R.string.quick_settings_gps_title;
    }

    @Override
    public boolean isActive() {
        // Availability depends on the GPS hardware feature only, not on whether location is
        // currently on.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    @Override
    public SelectableItem getState() {
        // Before KitKat the setting is not read and the state is always offState. An unreadable
        // setting also gives offState.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Any mode other than LOCATION_MODE_OFF counts as on, including battery-saving
                // modes that do not use GPS.
                if (android.provider.Settings.Secure.getInt(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.LOCATION_MODE) != android.provider.Settings.Secure.LOCATION_MODE_OFF) {
                    return onState;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return offState;
    }

    @Override
    public boolean apply(SelectableItem item) {
        try {
            Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(gpsOptionsIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // The requested item is ignored, and false is returned even when the settings screen
        // opens, since any change happens only if the user makes it there.
        return false;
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
