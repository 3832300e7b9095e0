package com.selririo.scheduled_alarms.scheduling;

import android.content.Context;

/**
 * Receives every alarm armed by AlarmScheduler. Implementations are registered by class through
 * AlarmScheduler.register and built with their public no-argument constructor when an alarm fires.
 */
public interface AlarmCallback {
    void onAlarmReceived(Context context, int alarmId);
}
