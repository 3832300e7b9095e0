package com.selririo.scheduled_alarms.model;

/**
 * Row of the AlarmInfoFactory table: the name of a class implementing AlarmCallback, which the
 * alarm receiver builds by reflection and calls for every alarm.
 */
public class AlarmInfoFactory {
    public Long _id;

    public String className;

    public AlarmInfoFactory() {
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
