/*
 * Builds the processor heat alert. Priority rises 5 points per degree above 40 °C, and the intent
 * opens the cooler, like BatteryHotAlert, with the processor temperature in its message.
 */
package com.selteno.launcher.model.alert;

import android.content.Context;
import android.content.Intent;

import com.selteno.launcher.R;
import com.selteno.launcher.utilities.TemperatureProvider;

/**
 * The processor is warm: offers the cooler. Urgent from 40 °C, most urgent at 60 °C and above.
 */
public class CpuHotAlert extends Alert {

    public CpuHotAlert(Context context) {
        super(context);
    }

    @Override
    public String getAlertKey() {
        return "CpuHot";
    }

    @Override
    protected int computePriority() {
        // E.g. 50 °C gives 50 and 60 °C gives 100; getPriority clamps higher values to 100.
        return (int) ((TemperatureProvider.getTemperature().getCelsius() - 40) * 5);
    }

    @Override
    protected Intent createIntent() {
        Intent intent = new Intent("ACTION_CPU_COOL");
        intent.putExtra("EXTRA_ICON_RESOURCE", R.drawable.ic_cpu_info);
        // The message reads the temperature again, truncated to whole degrees.
        intent.putExtra("EXTRA_MESSAGE", context.getString(R.string.alert_cpu_hot_message,
                (int) TemperatureProvider.getTemperature().getCelsius()));
        intent.putExtra("EXTRA_ACTION", context.getString(R.string.notification_cool));
        return intent;
    }
}
