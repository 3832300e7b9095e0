/*
 * Runs AlarmScheduler against Robolectric's AlarmManager and the app Database. setUp clears the
 * scheduler's cached AlarmManager by reflection, so alarms land in this test's shadow. armedIds
 * reads back each pending alarm's ALARM_ID_KEY extra. One test fires the user-properties upload
 * alarm and reads the logged properties. The other cancels an alarm and replays a boot to see
 * which stored alarms are re-armed.
 */
package com.selririo.scheduled_alarms.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;

import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.dramerio.db.Database;
import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.selteno.launcher.utilities.AppScheduledAlarmsFactory;

import com.selteno.launcher.utilities.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ScheduledAlarmsTest {

    private Context context;
    private AlarmManager alarmManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without clearing the cache, the singleton would schedule on an earlier application's
        // AlarmManager and this test's shadow would stay empty.
        forgetAlarmManager();
    }

    /** The process-wide scheduler keeps the AlarmManager of the application it first met; each test runs in a new application. */
    public static void forgetAlarmManager() throws Exception {
        // Relies on the private field being named alarmManager; a rename makes getDeclaredField
        // throw NoSuchFieldException.
        Field cached = AlarmScheduler.class.getDeclaredField("alarmManager");
        cached.setAccessible(true);
        cached.set(AlarmScheduler.getInstance(), null);
    }

    /**
     * The tests pass -1 as intervalMillis for an alarm that does not repeat.
     */
    private static AlarmInfo alarm(int id, long triggerAtMillis, long intervalMillis) {
        AlarmInfo info = new AlarmInfo();
        info.alarmId = id;
        info.triggerAtMillis = triggerAtMillis;
        info.intervalMillis = intervalMillis;
        return info;
    }

    /**
     * A TreeSet sorts and removes duplicate ids, so toString gives a stable "[100, 101, 102]"; an
     * intent without the extra shows as -1.
     */
    private Set<Integer> armedIds() {
        Set<Integer> ids = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            ids.add(shadowOf(a.operation).getSavedIntent().getIntExtra("ALARM_ID_KEY", -1));
        }
        return ids;
    }

    @Test
    public void alarm103UploadsHiddenAndLockedCountsAsUserProperties() throws Exception {
        AppSettingsInfo hidden = new AppSettingsInfo("com.example.a", "A");
        hidden.setHidden(true);
        AppSettingsInfo locked = new AppSettingsInfo("com.example.b", "B");
        locked.setLocked(true);
        // subscribe() starts each save; one hidden app and one locked app should give counts of 1
        // and 1.
        Database.save(hidden).subscribe();
        Database.save(locked).subscribe();
        // the home screen is on, as the first run leaves it
        AppUtils.setComponentEnabled(context, Launcher.class, true);
        // Clears earlier logs so the search below only sees what this alarm run writes.
        ShadowLog.clear();

        AlarmScheduler.getInstance().schedule(context, alarm(AppScheduledAlarmsFactory.ALARM_UPLOAD_USER_PROPERTIES_TO_FACEBOOK_ANALYTICS,
                System.currentTimeMillis() + 4 * DateUtils.HOUR_IN_MILLIS, 4 * DateUtils.HOUR_IN_MILLIS));
        // Sends the pending intent directly instead of advancing 4 h; idle() delivers the
        // resulting broadcast.
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        String properties = null;
        // The upload logs off the main thread, so the AppEventsLogger tag is polled up to 100
        // times with 20 ms sleeps, about 2 s.
        for (int i = 0; i < 100 && properties == null; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
                if (item.msg.contains("properties")) properties = item.msg;
            }
            if (properties == null) Thread.sleep(20);
        }
        assertTrue(properties, properties.contains("userHiddenAppsCount=1"));
        assertTrue(properties, properties.contains("userLockedAppsCount=1"));
        // userActiveLauncher=1 follows from enabling Launcher above; userActiveTheme is only
        // checked for presence, not value.
        assertTrue(properties, properties.contains("userActiveLauncher=1"));
        assertTrue(properties, properties.contains("userActiveTheme="));
    }

    @Test
    public void cancelForgetsTheAlarmAndBootRearmsOnlyTheOnesStillDue() throws Exception {
        long now = System.currentTimeMillis();
        AlarmScheduler scheduler = AlarmScheduler.getInstance();
        // 100 is one minute past and one-shot, 101 is an hour ahead, 102 is an hour past but
        // repeats daily, and 104 is cancelled at once.
        scheduler.schedule(context, alarm(100, now - DateUtils.MINUTE_IN_MILLIS, -1));
        scheduler.schedule(context, alarm(101, now + DateUtils.HOUR_IN_MILLIS, -1));
        scheduler.schedule(context, alarm(102, now - DateUtils.HOUR_IN_MILLIS, DateUtils.DAY_IN_MILLIS));
        scheduler.schedule(context, alarm(104, now + DateUtils.HOUR_IN_MILLIS, -1));
        scheduler.cancel(context, 104);

        // Cancelling 104 removes it from both AlarmManager and the Database, leaving three armed
        // and three stored.
        assertEquals("[100, 101, 102]", armedIds().toString());
        List<AlarmInfo> stored = Database.loadAll(AlarmInfo.class).blockingGet();
        assertEquals(3, stored.size());

        // a reboot drops every alarm
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(a.operation);
        }
        // On boot the stored alarms are re-armed: 100 is past and one-shot, so it is dropped; 101
        // is still ahead; 102 is past but repeats, so it stays.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[101, 102]", armedIds().toString());
    }
}
