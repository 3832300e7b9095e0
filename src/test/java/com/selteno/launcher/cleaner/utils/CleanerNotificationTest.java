/*
 * Starts CleanerService through AppUtils.startCleanerService, builds the service with the intent
 * that call sent, and checks its foreground notification: id 101, the channel id and the ongoing
 * flag. The notification's RemoteViews are then inflated so that each of the four buttons can be
 * clicked in turn. Each click must start BoostActivity with only its own boolean extra, new-task
 * plus clear-task flags, and an immutable PendingIntent.
 */
package com.selteno.launcher.cleaner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.utilities.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17, the cleaner's ongoing notification: its four buttons open BoostActivity on their screens. */
@RunWith(RobolectricTestRunner.class)
public class CleanerNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ongoingNotificationButtonsOpenTheirCleanerScreens() {
        AppUtils.startCleanerService(app);
        Intent start = shadowOf(app).getNextStartedService();
        CleanerService service = Robolectric.buildService(CleanerService.class, start).create().get();
        // START_STICKY asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(start, 0, 1));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("app_locker_channel_id", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Applying the content view to a throwaway parent yields real views whose clicks fire the
        // notification's pending intents.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        // buttons and extras are parallel arrays, where index i pairs a button with the one extra
        // its intent must carry.
        int[] buttons = {R.id.ll_boost, R.id.ll_scan, R.id.ll_extend, R.id.ll_cool};
        String[] extras = {"EXTRA_BOOST", "EXTRA_SCAN", "EXTRA_EXTEND", "EXTRA_COOL"};
        for (int i = 0; i < buttons.length; i++) {
            content.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(BoostActivity.class.getName(), opened.getComponent().getClassName());
            // Exactly one extra means a button cannot also carry another screen's flag.
            assertEquals(1, opened.getExtras().size());
            assertTrue(extras[i], opened.getBooleanExtra(extras[i], false));
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
            // as API 31+ requires
            assertTrue(shadowOf(PendingIntent.getActivity(app, 1002 + i, opened, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)).isImmutable());
        }
    }
}
