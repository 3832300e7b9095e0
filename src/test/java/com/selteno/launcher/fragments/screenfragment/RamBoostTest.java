/*
 * Checks the RAM boost screen in two setups: BoostActivity opened with EXTRA_BOOST, and a
 * BoostScreenFragment shown inside RootActivity with the flag to start the launcher when done.
 * setUp pauses the Choreographer and installs one other package, so there is a background package
 * to free. setMemory feeds ActivityManager's memory figures; changing them after the screen starts
 * makes the difference show as released RAM. Looper time is advanced with CleanerScreensTest.run.
 */
package com.selteno.launcher.fragments.screenfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.evvario.RootActivity;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.activities.CleanerScreensTest;
import com.selteno.launcher.cleaner.fragments.CleanerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** Job 17, RAM boost: frees the other apps' background processes and shows the RAM figures from ActivityManager. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.airbnb.lottie") // Lottie's frames then follow the test clock
public class RamBoostTest {

    /**
     * One gibibyte in bytes: 1 << 30 = 1,073,741,824, so the figures below are whole or half
     * multiples of it.
     */
    private static final long GB = 1L << 30;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's ActivityManager; setMemory writes to it and the assertions read the
     * freed background package from it.
     */
    private final ShadowActivityManager activityManager =
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));

    /**
     * Replaces the MemoryInfo the shadow hands out. Only availMem and totalMem are set, and the
     * other fields keep their defaults.
     */
    private void setMemory(long available, long total) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = available;
        info.totalMem = total;
        activityManager.setMemoryInfo(info);
    }

    @Before
    public void setUp() {
        // While the Choreographer is paused, frame callbacks wait for the looper clock to be
        // advanced, so Lottie animations move only as run() advances it.
        ShadowChoreographer.setPaused(true);
        PackageInfo other = new PackageInfo();
        other.packageName = "org.other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // The installed package gives the boost a package other than the app itself, and its name
        // is what getBackgroundPackage must report.
        shadowOf(app.getPackageManager()).installPackage(other);
    }

    @Test
    public void boostFreesOtherAppsShowsRamFiguresThenCloses() throws Exception {
        // Before the screen starts: 1 GB available out of 4 GB.
        setMemory(GB, 4 * GB);
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class,
                new Intent(app, BoostActivity.class).putExtra("EXTRA_BOOST", true)).setup().get();
        // After the start, available memory rises to 1.5 GB. The released amount is therefore 1.5
        // GB - 1 GB = 0.5 GB, shown as 512.00 MB.
        setMemory(3 * GB / 2, 4 * GB);
        CleanerScreensTest.run(3000);

        assertEquals("org.other.app", activityManager.getBackgroundPackage());
        assertEquals("Available: 1.5 GB", ((TextView) activity.findViewById(R.id.available_ram_text_view)).getText().toString());
        assertEquals("Total: 4 GB", ((TextView) activity.findViewById(R.id.total_ram_text_view)).getText().toString());
        assertEquals("512.00 MB", ((TextView) activity.findViewById(R.id.released_ram_text_view)).getText().toString());
        // isShown is true only if the button and every ancestor are visible.
        assertTrue(activity.findViewById(R.id.btn_close).isShown());

        // no ad to show: the screen closes by itself back to the hub
        CleanerScreensTest.run(5000);
        // After 5 s more, the activity holds the cleaner hub fragment again.
        assertTrue(CleanerScreensTest.shown(activity) instanceof CleanerFragment);
    }

    @Test
    public void firstRunBoostClosesItsScreenAndStartsTheHomeScreen() throws Exception {
        setMemory(GB, 4 * GB);
        RootActivity root = Robolectric.buildActivity(RootActivity.class, new Intent(app, RootActivity.class)).setup().get();
        CleanerScreensTest.run(300);
        assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof LauncherStartScreenFragment);
        // as LauncherStartScreenFragment.startBooster shows it
        BoostScreenFragment boost = new BoostScreenFragment();
        // The flag set here is what makes closing the boost screen finish RootActivity and start
        // Launcher, as asserted below.
        Bundle args = new Bundle();
        args.putBoolean(BoostScreenFragment.EXTRA_START_LAUNCHER_WHEN_DONE, true);
        boost.setArguments(args);
        root.showFragment(boost, false);
        CleanerScreensTest.run(3000);
        // The click and the 100 ms run let the finish and the launcher start happen on the main
        // looper.
        root.findViewById(R.id.btn_close).performClick();
        CleanerScreensTest.run(100);

        assertTrue(root.isFinishing());
        Intent started;
        // Takes started intents off the queue until one targets Launcher, skipping any activities
        // started before it.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !Launcher.class.getName().equals(started.getComponent().getClassName()));
        // getBooleanExtra returns false when the extra is absent, so this passes only if the
        // launcher was started with launcher.set_as_default set to true.
        assertTrue(started.getBooleanExtra("launcher.set_as_default", false));
    }
}
