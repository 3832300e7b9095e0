package com.selririo.scheduled_alarms.model;

/**
 * One alarm armed through AlarmScheduler, stored as a row of the AlarmInfo table. The scheduler
 * stores it with _id equal to alarmId, so scheduling the same id again replaces the row.
 */
public class AlarmInfo {
    public long _id;

    public int alarmId;

    /**
     * Wall-clock time (System.currentTimeMillis base) of the first firing.
     */
    public long triggerAtMillis;

    /**
     * Repeat interval in ms; -1 means the alarm fires once.
     */
    public long intervalMillis = -1;

    public AlarmInfo() {
    }
}
