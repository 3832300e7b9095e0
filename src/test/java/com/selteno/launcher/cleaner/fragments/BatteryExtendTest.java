/*
 * Drives BoostActivity's battery-extend screen under Robolectric with a paused choreographer,
 * moving animation time forward only through CleanerScreensTest.run so the screen's timed steps
 * can be checked in order. One other package is installed first so the step has a process to end.
 * The test checks the in-progress text with a hidden close button, then the success text, the
 * recorded background package and a shown close button, and finally that closing returns to the
 * cleaner hub.
 */
package com.selteno.launcher.cleaner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.activities.CleanerScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** Job 17, battery extend: ends the other apps' background processes, then shows its success state. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.airbnb.lottie") // Lottie's frames then follow the test clock
public class BatteryExtendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void extendEndsBackgroundAppsThenShowsSuccessAndCloses() throws Exception {
        // With the choreographer paused, frames never run on their own, so only the explicit run
        // calls move the screen forward.
        ShadowChoreographer.setPaused(true);
        PackageInfo other = new PackageInfo();
        other.packageName = "org.other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // A package other than the app itself gives the extend step something to kill; the shadow
        // activity manager later reports it as the background package.
        shadowOf(app.getPackageManager()).installPackage(other);

        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class,
                new Intent(app, BoostActivity.class).putExtra("EXTRA_EXTEND", true)).setup().get();
        CleanerScreensTest.run(100);
        TextView status = activity.findViewById(R.id.tv_battery_extend_status);
        assertEquals("Extending your battery…", status.getText().toString());
        assertFalse(activity.findViewById(R.id.btn_close).isShown());

        // By 5000 ms the extend step must have finished, since the success checks below depend on
        // it.
        CleanerScreensTest.run(5000);
        assertEquals("org.other.app",
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals("Your battery will last longer now", status.getText().toString());
        assertTrue(activity.findViewById(R.id.btn_close).isShown());

        // Closing the success state hands control back to the hub, which the shown-fragment check
        // identifies as CleanerFragment.
        activity.findViewById(R.id.btn_close).performClick();
        CleanerScreensTest.run(100);
        assertTrue(CleanerScreensTest.shown(activity) instanceof CleanerFragment);
    }
}
