package com.selririo.scheduled_alarms.factory;

import com.selririo.scheduled_alarms.scheduling.AlarmCallback;

/**
 * Base of the app's alarm handler. Subclasses keep a public no-argument constructor, because the
 * alarm receiver builds them by reflection from the class name stored at registration.
 */
public abstract class ScheduledAlarmsFactory implements AlarmCallback {
}
