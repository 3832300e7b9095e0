/*
 * Builds the memory alert. Priority is the memory usage percentage from SystemInfo, and the intent
 * opens the app boost with that percentage in its message.
 */
package com.selteno.launcher.model.alert;

import android.content.Context;
import android.content.Intent;

import com.selteno.launcher.R;
import com.selteno.launcher.cleaner.utils.SystemInfo;

/**
 * Memory is filling up: offers the memory boost. As urgent as the share of memory in use.
 */
public class RamAlert extends Alert {

    public RamAlert(Context context) {
        super(context);
    }

    @Override
    public String getAlertKey() {
        return "Ram";
    }

    @Override
    protected int computePriority() {
        return SystemInfo.getMemoryUsagePercent(context);
    }

    @Override
    protected Intent createIntent() {
        Intent intent = new Intent("ACTION_APP_BOOST");
        intent.putExtra("EXTRA_ICON_RESOURCE", R.drawable.ic_storage_info);
        // The percentage is read again here, so the message shows usage at show time, while the
        // priority keeps its first cached value.
        intent.putExtra("EXTRA_MESSAGE", context.getString(R.string.alert_ram_message,
                SystemInfo.getMemoryUsagePercent(context)));
        return intent;
    }
}
