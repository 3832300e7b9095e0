/*
 * Drives RootActivity's first launch under Robolectric and checks what it leaves behind: Launcher
 * enabled and answering the home intent, three alarms aimed at AlarmSchedulerBroadcastReceiver, a
 * started CleanerService, and then a BoostScreenFragment flagged to start the launcher. The run
 * helper advances the main looper in 100 ms steps with short real sleeps between them, so work on
 * other threads can post back. The shown helper reads whichever fragment is in the container. A
 * second test checks that TypewriterTextView's completion callback can type a new line on the same
 * view.
 */
package com.selteno.launcher.fragments.screenfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.launcher3.Launcher;
import com.dramerio.tmelib.internal.settings.SettingsManager;
import com.evvario.RootActivity;
import com.selririo.scheduled_alarms.broadcast_receivers.AlarmSchedulerBroadcastReceiver;
import com.selririo.scheduled_alarms.scheduling.ScheduledAlarmsTest;
import com.selteno.launcher.R;
import com.selteno.launcher.cleaner.utils.CleanerService;
import com.selteno.launcher.custom_views.TypewriterTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

/** Job 2: after consent RootActivity shows the first-run screen, sets the launcher up and goes on to the boost screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * The test application; its package manager, alarm manager and started-service queue are what
     * the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the app run for the given time, giving the stand-in server's answers time to come in. */
    private static void run(long millis) throws InterruptedException {
        // Takes 100 ms steps until the total reaches millis. run(300) gives three idles of 100 ms,
        // and a value that is not a multiple of 100 rounds up: 250 also gives three steps (t = 0,
        // 100, 200).
        for (long t = 0; t < millis; t += 100) {
            // The real sleep gives background threads time to post to the main looper; idleFor
            // only runs what is already queued and due on the fake clock.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Returns null when no fragment is in the container, so an instanceof check on the result
     * fails instead of throwing.
     */
    private static Fragment shown(RootActivity root) {
        return root.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void firstRunSetsUpTheLauncherThenShowsTheBoostScreen() throws Exception {
        ScheduledAlarmsTest.forgetAlarmManager();
        // the home screen is off until the first run sets the launcher up
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Before RootActivity runs, nothing answers the home intent, so the later resolveActivity
        // result can only come from the first run.
        assertTrue(app.getPackageManager().queryIntentActivities(home, 0).isEmpty());
        // setup() takes the activity through create, start, resume and visible before the looper
        // is run.
        RootActivity root = Robolectric.buildActivity(RootActivity.class,
                new Intent(app, RootActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        run(300);

        assertTrue(shown(root) instanceof LauncherStartGDPRScreenFragment);
        // Enabling the Launcher component is what lets it answer the home intent checked next.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, Launcher.class)));
        assertEquals(Launcher.class.getName(), app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        // A TreeSet keeps the request codes sorted and without duplicates, so its toString is
        // stable: codes scheduled as 103, 100, 101 print as [100, 101, 103].
        Set<Integer> alarms = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // An alarm whose intent names no component is skipped by the null check, and so is an
            // alarm for any other receiver.
            ComponentName receiver = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (receiver != null && receiver.getClassName().equals(AlarmSchedulerBroadcastReceiver.class.getName())) {
                alarms.add(shadowOf(alarm.operation).getRequestCode());
            }
        }
        assertEquals("[100, 101, 103]", alarms.toString());
        // Only the next started service is checked, and it must resolve to CleanerService through
        // the package manager.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CleanerService.class.getName(),
                app.getPackageManager().resolveService(service, 0).serviceInfo.name);

        // the stand-in server's ad settings start the intro; it ends once the typewriter scrolls, and
        // with no ad to show the boost screen follows
        for (int i = 0; i < 400 && SettingsManager.getInstance().getLastFetchTime() == 0; i++) {
            // This loop uses only real sleeps because the fetch runs off the main thread. It
            // allows up to 400 x 5 ms for a nonzero last fetch time and then moves on without
            // failing.
            Thread.sleep(5);
        }
        // Up to 200 rounds of run(100), which is 20 s of looper time, stopping as soon as the
        // boost screen is in the container.
        for (int i = 0; i < 200 && !(shown(root) instanceof BoostScreenFragment); i++) {
            run(100);
        }
        // The shown fragment's toString is the failure message, so a failure names what was shown
        // instead.
        assertTrue(String.valueOf(shown(root)), shown(root) instanceof BoostScreenFragment);
        // The boost screen must have been given the flag that makes it start the launcher when it
        // finishes.
        assertTrue(shown(root).getArguments().getBoolean(BoostScreenFragment.EXTRA_START_LAUNCHER_WHEN_DONE));
    }

    @Test
    public void theIntroLineFinishedCanTypeTheNextOnTheSameView() throws Exception {
        // Declared final so the callback can type on the same view once the first line completes.
        final TypewriterTextView line = new TypewriterTextView(app);
        line.typeText("Hello", () -> line.typeText("World", null));
        // 3 s of looper time (30 steps) is enough to type both words. The view then holds only the
        // second word, so the second typeText call replaces the text rather than appending to it.
        run(3000);
        assertEquals("World", line.getText().toString());
    }
}
