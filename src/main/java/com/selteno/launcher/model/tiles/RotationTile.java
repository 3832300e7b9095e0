/*
 * Exposes auto-rotation as a two-state tile backed by the system ACCELEROMETER_ROTATION setting,
 * with auto-rotate as primary and locked as secondary. From Android M, writing needs the
 * write-settings permission, which apply requests by opening its settings screen.
 */
package com.selteno.launcher.model.tiles;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.selteno.launcher.R;
import com.selteno.launcher.model.selection.SelectableItem;
import com.selteno.launcher.model.selection.TrioItem;

public class RotationTile extends TrioItem {
    private Activity activity;
    private SelectableItem autoRotateState;
    private SelectableItem lockedState;
    private ContentResolver contentResolver;

    public RotationTile(Activity activity) {
        this.activity = activity;
        contentResolver = activity.getContentResolver();

        // The item levels do not match the stored values: autoRotateState has level 0 yet stands
        // for a setting of 1. Code should therefore compare items, not levels, against the
        // setting.
        autoRotateState = new SelectableItem(0, R.drawable.rotate_dark_gray);
        lockedState = new SelectableItem(1, R.drawable.rotate_light_gray);
    }

    @Override
    public int getTitle() {
        return R.string.quick_settings_auto_rotate_title;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public SelectableItem getState() {
        // Read and write agree: the setting holds 1 exactly when autoRotateState was applied and 0
        // otherwise; a missing setting reads as 0.
        if (Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
            return autoRotateState;
        return lockedState;
    }

    @Override
    public boolean apply(SelectableItem item) {
        // Any item other than autoRotateState, including one from another tile, writes 0.
        int autoRotate = item.equals(autoRotateState) ? 1 : 0;

        // Without write permission the user is sent to the manage-write-settings screen for this
        // package and the setting is left unchanged, so apply returns false. The user must apply
        // again after granting the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            try {
                Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                goToSettings.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(goToSettings);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return false;
        } else {
            // Writing 1 turns on sensor-driven rotation system-wide, not just for this activity.
            Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, autoRotate);
            return true;
        }
    }

    @Override
    public SelectableItem getPrimary() {
        return autoRotateState;
    }

    @Override
    public SelectableItem getSecondary() {
        return lockedState;
    }
}
