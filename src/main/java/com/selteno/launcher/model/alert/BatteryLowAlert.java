/*
 * Builds the low battery alert. Priority is the battery's shortfall below 100 unless the phone is
 * charging, and the intent opens the battery boost with the level in its message.
 */
package com.selteno.launcher.model.alert;

import android.content.Context;
import android.content.Intent;

import com.selteno.launcher.R;
import com.selteno.launcher.cleaner.utils.SystemInfo;

/**
 * The battery runs low: offers the battery extend screen. Urgent as the level falls, unless the
 * phone is charging.
 */
public class BatteryLowAlert extends Alert {

    public BatteryLowAlert(Context context) {
        super(context);
    }

    @Override
    public String getAlertKey() {
        return "BatteryLow";
    }

    @Override
    protected int computePriority() {
        // While charging, the alert gets the lowest priority, 0.
        if (SystemInfo.isPluggedIn(context)) {
            return 0;
        }
        // E.g. a level of 15 gives 85; getPriority clamps anything outside 0..100.
        return 100 - SystemInfo.getBatteryLevel(context);
    }

    @Override
    protected Intent createIntent() {
        Intent intent = new Intent("ACTION_BATTERY_BOOST");
        intent.putExtra("EXTRA_ICON_RESOURCE", R.drawable.ic_battery_info);
        intent.putExtra("EXTRA_MESSAGE", context.getString(R.string.alert_battery_low_message,
                SystemInfo.getBatteryLevelPercent(context)));
        return intent;
    }
}
