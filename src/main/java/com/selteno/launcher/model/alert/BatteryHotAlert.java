/*
 * Builds the battery heat alert. Priority rises 5 points per degree above 30 °C, and the intent
 * opens the cooler with the current battery temperature in its message.
 */
package com.selteno.launcher.model.alert;

import android.content.Context;
import android.content.Intent;

import com.selteno.launcher.R;
import com.selteno.launcher.cleaner.utils.SystemInfo;

/**
 * The battery is warm: offers the cooler. Urgent from 30 °C, most urgent at 50 °C and above.
 */
public class BatteryHotAlert extends Alert {

    public BatteryHotAlert(Context context) {
        super(context);
    }

    @Override
    public String getAlertKey() {
        return "BatteryHot";
    }

    @Override
    protected int computePriority() {
        // E.g. 34.9 °C gives 4.9 × 5 = 24.5, truncated to 24; below 30 °C the value is negative
        // and getPriority clamps it to 0.
        return (int) ((SystemInfo.getBatteryTemperature(context).getCelsius() - 30) * 5);
    }

    @Override
    protected Intent createIntent() {
        Intent intent = new Intent("ACTION_CPU_COOL");
        intent.putExtra("EXTRA_ICON_RESOURCE", R.drawable.ic_battery_info);
        intent.putExtra("EXTRA_MESSAGE", context.getString(R.string.alert_battery_hot_message,
                (int) SystemInfo.getBatteryTemperature(context).getCelsius()));
        intent.putExtra("EXTRA_ACTION", context.getString(R.string.notification_cool));
        return intent;
    }
}
