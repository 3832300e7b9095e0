/*
 * Exposes the Bluetooth radio as a two-state tile. getState reads whether the default adapter is
 * enabled, and apply enables or disables it. The enabled item is primary and the disabled item is
 * secondary.
 */
package com.selteno.launcher.model.tiles;

import android.bluetooth.BluetoothAdapter;

import com.selteno.launcher.R;
import com.selteno.launcher.model.selection.SelectableItem;
import com.selteno.launcher.model.selection.TrioItem;

public class BluetoothTile extends TrioItem {
    private BluetoothAdapter bluetoothAdapter;
    private SelectableItem enabledState;
    private SelectableItem disabledState;

    public BluetoothTile() {
        // getDefaultAdapter returns null on hardware without Bluetooth, and isActive reports that
        // case. getState and apply call the adapter directly, so they rely on isActive being true.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        enabledState = new SelectableItem(1, R.drawable.bluetooth_dark_gray);
        disabledState = new SelectableItem(0, R.drawable.bluetooth_light_gray);
    }

    @Override
    public int getTitle() {
        return R.string.quick_settings_bluetooth_title;
    }

    @Override
    public boolean isActive() {
        return bluetoothAdapter != null;
    }

    @Override
    public SelectableItem getState() {
        if (bluetoothAdapter.isEnabled())
            return enabledState;
        return disabledState;
    }

    @Override
    public boolean apply(SelectableItem item) {
        if (item.equals(enabledState))
            bluetoothAdapter.enable();
        else
            bluetoothAdapter.disable();
        // Returns true once the request is made, whatever enable or disable reported.
        return true;
    }

    @Override
    public SelectableItem getPrimary() {
        return enabledState;
    }

    @Override
    public SelectableItem getSecondary() {
        return disabledState;
    }
}
