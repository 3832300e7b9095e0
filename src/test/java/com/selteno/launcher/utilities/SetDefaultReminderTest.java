/*
 * Starts RootActivity as a new task and finds, among the shadow AlarmManager's scheduled alarms,
 * the one with request code 100. It then fires that alarm twice. The first time no other home
 * activity resolves, and no notification may appear. The second time a foreign home activity is
 * registered first, and the test expects a reminder on the general channel whose content intent
 * opens Launcher, with the shown count at 1.
 */
package com.selteno.launcher.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.evvario.RootActivity;
import com.selririo.scheduled_alarms.scheduling.ScheduledAlarmsTest;
import com.selteno.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/** Alarm 100, set by the first run: a reminder to make this app the home app, while it is not. */
@RunWith(RobolectricTestRunner.class)
public class SetDefaultReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alarm100AsksToSetTheHomeAppOnlyWhileAnotherIsTheDefault() throws Exception {
        ScheduledAlarmsTest.forgetAlarmManager();
        Robolectric.buildActivity(RootActivity.class,
                new Intent(app, RootActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        // The alarm lookup below relies on work posted during startup, with delays of up to 300
        // ms, having run by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PendingIntent alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // If several alarms carry code 100 the last one listed wins; if none does, alarm stays
            // null and the first send() throws a NullPointerException.
            if (shadowOf(scheduled.operation).getRequestCode() == 100) alarm = scheduled.operation;
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // this app is the home app
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is posted while the package manager knows no home activity but this app's.
        assertEquals(0, shadowOf(notifications).size());

        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.other.home";
        home.activityInfo.name = "com.other.home.Home";
        // A resolve entry for MAIN/HOME from another package, so that the next check finds a home
        // app that is not this one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // The same PendingIntent is fired again; it is not consumed by the first send.
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Index 0 must come from the second send, because the first posted nothing.
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("general_channel_id", reminder.getChannelId());
        // The body is the string resource with the app name filled in.
        assertEquals(app.getString(R.string.dialog_check_default_launcher_body, app.getString(R.string.app_name)),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Launcher.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // Counted once, since only the second send showed the reminder.
        assertEquals(1, AppPreferences.getLauncherAsDefaultNotificationShownCount());
    }
}
