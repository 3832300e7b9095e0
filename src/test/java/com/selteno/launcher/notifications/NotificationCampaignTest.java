/*
 * Checks CampaignScheduler's notification campaign through the shadow AlarmManager. Starting the
 * campaign schedules one alarm six hours out; each advance reschedules it to twelve and then
 * twenty-four hours, and it stays at twenty-four. Firing the alarm's PendingIntent and idling the
 * main looper posts a notification on the Tme channel that opens ThemeListActivity, and schedules
 * the next step. scheduledDelay turns the next alarm into a delay from now, and assertAbout
 * compares delays within one minute.
 */
package com.selteno.launcher.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.selteno.launcher.activities.ThemeListActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationCampaignTest {

    /**
     * The delay is the trigger time minus the current wall clock; for example, a trigger
     * 21,600,000 ms ahead reads as six hours. Time spent in the test makes it slightly smaller,
     * which the tolerance absorbs.
     */
    private long scheduledDelay(Context context) {
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        return alarm.getTriggerAtMs() - System.currentTimeMillis();
    }

    private static void assertAbout(long expected, long actual) {
        // The double-delta overload: a delay within 60,000 ms of the expected value passes.
        assertEquals(expected, actual, DateUtils.MINUTE_IN_MILLIS);
    }

    @Test
    public void campaignWaitsSixThenTwelveThenTwentyFourHours() {
        Context context = RuntimeEnvironment.getApplication();

        CampaignScheduler.startCampaign(context);
        assertAbout(6 * DateUtils.HOUR_IN_MILLIS, scheduledDelay(context));

        CampaignScheduler.advanceCampaign(context);
        assertAbout(12 * DateUtils.HOUR_IN_MILLIS, scheduledDelay(context));

        CampaignScheduler.advanceCampaign(context);
        assertAbout(24 * DateUtils.HOUR_IN_MILLIS, scheduledDelay(context));

        CampaignScheduler.advanceCampaign(context);
        // A fourth step stays at 24 h. The count of 1 shows that each advance replaces the alarm
        // rather than adding one.
        assertAbout(24 * DateUtils.HOUR_IN_MILLIS, scheduledDelay(context));
        assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().size());
    }

    @Test
    public void campaignAlarmPostsThemesNotificationThatOpensTheThemeList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CampaignScheduler.startCampaign(context);

        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Tme", notification.getChannelId());
        // The channel must also be registered with the manager, not just named on the
        // notification.
        assertNotNull(notifications.getNotificationChannel("Tme"));
        assertEquals(ThemeListActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // After the first alarm fires, the next alarm sits at the second step, 12 h.
        assertAbout(12 * DateUtils.HOUR_IN_MILLIS, scheduledDelay(context));
    }
}
