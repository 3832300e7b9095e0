/*
 * Presents mobile data as a two-state tile on devices that report a mobile network type. Reading,
 * and writing on old releases, go through ConnectivityManager methods that are not public, reached
 * by reflection. From KitKat on, apply only opens the system data usage screen and leaves the
 * change to the user.
 */
package com.selteno.launcher.model.tiles;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.selteno.launcher.R;
import com.selteno.launcher.model.selection.SelectableItem;
import com.selteno.launcher.model.selection.TrioItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import util.log.Logger;

public class MobileDataTile extends TrioItem {
    private Context context;
    private ConnectivityManager connectivityManager;
    private SelectableItem onState;
    private SelectableItem offState;
    private NetworkInfo networkInfo;

    public MobileDataTile(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        onState = new SelectableItem(1, R.drawable.mobile_data_dark_gray);
        offState = new SelectableItem(0, R.drawable.mobile_data_light_gray);
    }

    @Override
    public int getTitle() {
        return R.string.quick_settings_mobile_data_title;
    }

    @Override
    public boolean isActive() {
        // getNetworkInfo returns null when the device has no mobile network type, which marks the
        // tile unavailable.
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null;
    }

    @Override
    public SelectableItem getState() {
        boolean mobileDataEnabled = false;
        try {
            // Hidden API, only reachable through reflection
            Class<?> cmClass = Class.forName(connectivityManager.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            // Any reflection failure, such as the method not existing, leaves the flag false, so
            // the tile shows offState.
            mobileDataEnabled = (Boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            Logger.debug(e);
        }

        if (mobileDataEnabled)
            return onState;
        return offState;
    }

    @Override
    public boolean apply(SelectableItem item) {
        boolean enable = item.equals(onState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Intent intent = new Intent();
                // The data usage screen is addressed by explicit package and class name. If that
                // activity is absent, startActivity throws and a toast says the device is not
                // supported.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.quick_settings_mobile_data_not_supported_by_device, Toast.LENGTH_SHORT).show();
            }

            // Returns false whether or not the screen opened, since nothing has been changed yet.
            return false;
        } else {
            try {
                Class<?> conmanClass = Class.forName(connectivityManager.getClass().getName());
                // Before KitKat the toggle is reached through the manager's private mService
                // field. setMobileDataEnabled(boolean) is looked up on that field value's runtime
                // class and invoked with the requested state.
                Field connectivityManagerField = conmanClass.getDeclaredField("mService");
                connectivityManagerField.setAccessible(true);
                Object connectivityService = connectivityManagerField.get(connectivityManager);
                Class<?> connectivityManagerClass = Class.forName(connectivityService.getClass().getName());
                Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                setMobileDataEnabledMethod.setAccessible(true);
                setMobileDataEnabledMethod.invoke(connectivityService, enable);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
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
