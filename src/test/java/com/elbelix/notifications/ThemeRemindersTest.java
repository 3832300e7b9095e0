/*
 * Drives the apply reminder and rate prompt services and their notification taps under
 * Robolectric. Elapsed time away from the screen is faked by writing a start timestamp into the
 * default shared preferences before ThemeSyncService is built. Each check is then run directly
 * through CheckTask rather than waiting for a timer. Notifications are looked up by the drawable
 * resource id they are posted under. tap() replays a notification's content intent through
 * NotificationClickReceiver and returns the activity it starts.
 */
package com.elbelix.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.dramerio.genericthemelibrary.ThemeServiceHelper;
import com.elbelix.views.ThemeActivity;
import com.selteno.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;

/** The apply reminder (ThemeSyncService), the rate prompt (ApplyThemeService) and their taps. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRemindersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private ThemeSyncService syncLeftFor(long millis) {
        // Stores now minus millis as the start time. 6 * 60 * 1000 = 360000 ms puts the start six
        // minutes back, past the five-minute threshold, while 60000 puts it one minute back.
        // create() only runs onCreate, and the caller runs the check.
        prefs.edit().putLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME", System.currentTimeMillis() - millis).apply();
        return Robolectric.buildService(ThemeSyncService.class).create().get();
    }

    private ActivityController<ThemeActivity> offlineScreen() {
        // offline, so the screen starts no loading that could outlive the test
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return Robolectric.buildActivity(ThemeActivity.class).setup();
    }

    private static Notification posted(NotificationManager manager, int id) {
        // Returns the first active notification whose id matches, or null if none does.
        for (android.service.notification.StatusBarNotification sbn : manager.getActiveNotifications()) {
            if (sbn.getId() == id) return sbn.getNotification();
        }
        return null;
    }

    /** The click broadcast reaches the declared receiver, which logs it and sends the wrapped intent. */
    private Intent tap(Notification notification) {
        // The pending intent must be immutable, and its saved intent must name
        // NotificationClickReceiver rather than the final activity, so every tap goes through that
        // receiver.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationClickReceiver.class.getName(), click.getComponent().getClassName());
        // The receiver is invoked directly with the saved intent. Whatever it starts appears as
        // the application's next started activity.
        new NotificationClickReceiver().onReceive(app, click);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void leavingTheScreenStartsTheReminderWhichOpensThemeActivityAfterFiveMinutes() {
        ActivityController<ThemeActivity> screen = offlineScreen();
        // Pausing the screen is what starts ThemeSyncService and stores IS_BACK_IN_APP as false.
        // The getBoolean default is true, so the assertion passes only if false was actually
        // written.
        screen.pause();
        assertEquals(ThemeSyncService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("com.timmy.IS_BACK_IN_APP", true));

        ThemeSyncService service = syncLeftFor(6 * 60 * 1000);
        // One synchronous check: six minutes away and not back in the app, so it posts the
        // reminder on channel "Tme" and stops the service.
        service.new CheckTask().run();

        Notification reminder = posted(notifications, R.drawable.notification_apply);
        assertNotNull(reminder);
        assertEquals("Tme", reminder.getChannelId());
        assertNotNull(notifications.getNotificationChannel("Tme"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ThemeServiceHelper.isSyncInProgress(app));
        Intent opened = tap(reminder);
        assertEquals(ThemeActivity.class.getName(), opened.getComponent().getClassName());
        // NEW_TASK is required because the receiver starts an activity from a non-activity
        // context.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void noReminderOnceBackInAppOrBeforeFiveMinutesOrOnceApplied() {
        offlineScreen();
        // setup() resumes the screen, which writes IS_BACK_IN_APP as true. The default here is
        // false, so true must have been stored.
        assertTrue(prefs.getBoolean("com.timmy.IS_BACK_IN_APP", false));
        ThemeSyncService returned = syncLeftFor(6 * 60 * 1000);
        // Back in the app, the check stops the service without posting anything.
        returned.new CheckTask().run();
        assertTrue(shadowOf(returned).isStoppedBySelf());

        prefs.edit().putBoolean("com.timmy.IS_BACK_IN_APP", false).apply();
        ThemeSyncService early = syncLeftFor(60 * 1000);
        early.new CheckTask().run();
        // Only one minute away, the check neither posts nor stops, so the service keeps waiting
        // for a later check.
        assertFalse(shadowOf(early).isStoppedBySelf());
        // Once the theme counts as applied, the next check stops the service even though five
        // minutes have not passed.
        ThemeServiceHelper.notifyThemeApplied(app);
        early.new CheckTask().run();
        assertTrue(shadowOf(early).isStoppedBySelf());

        // None of the three cases left a notification behind.
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void ratePromptOpensTheMarketAndLeavesTheReminderTapIntact() throws Exception {
        ThemeSyncService sync = syncLeftFor(6 * 60 * 1000);
        sync.new CheckTask().run();
        ApplyThemeService rate = Robolectric.buildService(ApplyThemeService.class).create().get();
        // RateTask is reached by reflection, with ApplyThemeService as its constructor parameter,
        // the form an inner class takes. Running it posts the rate prompt.
        Constructor<?> task = Class.forName(ApplyThemeService.class.getName() + "$RateTask")
                .getDeclaredConstructor(ApplyThemeService.class);
        task.setAccessible(true);
        ((Runnable) task.newInstance(rate)).run();

        Notification prompt = posted(notifications, R.drawable.notification_rate);
        assertEquals("Tme", prompt.getChannelId());
        assertTrue(shadowOf(rate).isStoppedBySelf());
        Intent market = tap(prompt);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI ends with details?id= followed by this app's own package.
        assertTrue(market.getDataString().endsWith("details?id=" + app.getPackageName()));

        // The reminder posted earlier keeps a live pending intent that still opens ThemeActivity,
        // so the two notifications' intents do not overwrite each other.
        PendingIntent reminderTap = posted(notifications, R.drawable.notification_apply).contentIntent;
        assertFalse(shadowOf(reminderTap).isCanceled());
        assertEquals(ThemeActivity.class.getName(), tap(posted(notifications, R.drawable.notification_apply))
                .getComponent().getClassName());
    }
}
