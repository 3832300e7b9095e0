/*
 * Schedules a chain of one-shot alarms whose gaps grow with a step count kept in private
 * preferences. startCampaign schedules the alarm for the stored step, starting at step 0 (6
 * hours). advanceCampaign, which the alarm receiver calls after posting, raises the step and
 * schedules the next alarm. Every scheduling first cancels the matching pending alarm, so a new
 * call replaces the outstanding alarm instead of adding a second one.
 */
package com.selteno.launcher.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

public class CampaignScheduler {
    /**
     * Delays indexed by step; any step past the end reuses the last entry, 24 hours.
     */
    protected static final transient long[] intervals = {
            6 * DateUtils.HOUR_IN_MILLIS,
            12 * DateUtils.HOUR_IN_MILLIS,
            24 * DateUtils.HOUR_IN_MILLIS};

    public static void startCampaign(Context context) {
        Log.v("Notar", "start campaign");
        SharedPreferences preferences = context.getSharedPreferences("notification_campaign", Context.MODE_PRIVATE);

        // -1 marks a missing entry and is mapped to 0, so a first start begins at step 0, while an
        // existing count is kept and a later start does not reset the sequence.
        int count = preferences.getInt("campaign_count", -1);
        if (count == -1) {
            count = 0;
        }
        preferences.edit().putInt("campaign_count", count).apply();

        scheduleAlarm(context, delayForCount(count));
    }

    public static void advanceCampaign(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("notification_campaign", Context.MODE_PRIVATE);

        // A missing count reads as 0 here, so the first advance stores step 1 and waits 12 hours.
        int count = preferences.getInt("campaign_count", 0);
        count++;
        preferences.edit().putInt("campaign_count", count).apply();

        scheduleAlarm(context, delayForCount(count));
    }

    protected static void scheduleAlarm(Context context, long delay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        long time = System.currentTimeMillis() + delay;

        PendingIntent alarmIntent = getAlarmIntent(context);
        // Cancelling the same PendingIntent first means the new time replaces any earlier alarm
        // rather than adding another.
        alarmManager.cancel(alarmIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, time, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, time, alarmIntent);
        }

        // Logs the delay in hours: 21600000 ms divided by 3.6E06 gives 6.0.
        Log.v("Notar", "schedule notification alarm in " + (delay / 3.6E06));
    }

    protected static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".notification");
        // Addressed to this app, so the alarm also reaches the manifest receiver on Android 8+.
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    protected static long delayForCount(int count) {
        // Steps are capped to the last index: count 5 becomes 2, giving 24 hours.
        if (count >= intervals.length) {
            count = intervals.length - 1;
        }
        return intervals[count];
    }


}
