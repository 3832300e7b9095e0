/*
 * Builds the storage alert. Both the priority and the message use the percentage of storage in
 * use, and the intent opens the file clean screen with an extra EXTRA_MESSAGE_ON_BOOST text.
 */
package com.selteno.launcher.model.alert;

import android.content.Context;
import android.content.Intent;

import com.selteno.launcher.R;
import com.selteno.launcher.cleaner.utils.SystemInfo;

/**
 * Storage is filling up: offers the file scan. As urgent as the share of storage in use.
 */
public class JunkAlert extends Alert {

    public JunkAlert(Context context) {
        super(context);
    }

    @Override
    public String getAlertKey() {
        return "Junk";
    }

    @Override
    protected int computePriority() {
        return getStorageUsagePercent();
    }

    private int getStorageUsagePercent() {
        SystemInfo.StorageInfo storageInfo = SystemInfo.getStorageInfo();
        // A zero or negative total yields 0 instead of a division by zero.
        if (storageInfo.totalBytes <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps integer precision, e.g. 48 of 64 GB used gives 100 ×
        // 48 / 64 = 75.
        return (int) (100 * (storageInfo.totalBytes - storageInfo.availableBytes) / storageInfo.totalBytes);
    }

    @Override
    protected Intent createIntent() {
        Intent intent = new Intent("ACTION_FILE_CLEAN");
        intent.putExtra("EXTRA_ICON_RESOURCE", R.drawable.ic_storage_info);
        intent.putExtra("EXTRA_MESSAGE", context.getString(R.string.alert_junk_message, getStorageUsagePercent()));
        intent.putExtra("EXTRA_MESSAGE_ON_BOOST", context.getString(R.string.alert_junk_boost_message));
        return intent;
    }
}
