/*
 * Drives BoostActivity under Robolectric with the Choreographer paused, so animations and posted
 * work advance only when run moves the main looper's clock. The first test grants storage access,
 * checks that the hub (CleanerFragment) shows at start and that a service resolving to
 * CleanerService is started, then clicks each hub button in turn. Each click must show its screen,
 * and back must bring the hub back; a final back finishes the activity. The second test launches
 * with the scan extra and no storage grant, and drives the permission dialog through a denial and
 * then a grant.
 */
package com.selteno.launcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.selteno.launcher.R;
import com.selteno.launcher.cleaner.fragments.CleanerExtendFragment;
import com.selteno.launcher.cleaner.fragments.CleanerFragment;
import com.selteno.launcher.cleaner.fragments.DeviceInfoFragment;
import com.selteno.launcher.cleaner.fragments.FolderScanFragment;
import com.selteno.launcher.cleaner.utils.CleanerService;
import com.selteno.launcher.fragments.screenfragment.BoostScreenFragment;
import com.selteno.launcher.fragments.screenfragment.CoolScreenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 17: BoostActivity hosts the cleaner hub; its buttons open the cleaner screens, back returns, then closes. */
@RunWith(RobolectricTestRunner.class)
public class CleanerScreensTest {

    /**
     * Shared by setUp and both tests: the sticky battery broadcast and the permission grants are
     * made on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the app for the given time; animations advance with the clock only. */
    public static void run(long millis) throws InterruptedException {
        // Advances in 100 ms slices, so run(100) is one slice and run(250) is three (t = 0, 100,
        // 200); the short real sleep gives background threads a moment between slices.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static Fragment shown(BoostActivity activity) {
        // The fragment currently in the activity's fragmentContainer, or null when none is
        // attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Before
    public void setUp() {
        // While paused, frame callbacks fire only as the looper clock advances, so animations
        // finish through idleFor and not through real time.
        ShadowChoreographer.setPaused(true);
        // the system's sticky battery state, read by the device info screen
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
    }

    @Test
    public void hubButtonsOpenTheirScreensAndBackReturnsThenCloses() throws Exception {
        // Granted before launch, so the buttons below open their screens directly instead of
        // asking for storage first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class,
                new Intent(app, BoostActivity.class)).setup().get();
        run(100);
        assertTrue(shown(activity) instanceof CleanerFragment);
        // Resolving the started intent through the package manager checks that it targets
        // CleanerService, however the intent names it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CleanerService.class.getName(),
                app.getPackageManager().resolveService(service, 0).serviceInfo.name);

        // buttons[i] must open screens[i]; both arrays keep the same length and order.
        int[] buttons = {R.id.btn_app_boost, R.id.btn_file_scan, R.id.btn_battery_boost, R.id.btn_cool, R.id.btn_info};
        Class<?>[] screens = {BoostScreenFragment.class, FolderScanFragment.class, CleanerExtendFragment.class,
                CoolScreenFragment.class, DeviceInfoFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            run(100);
            assertEquals(screens[i], shown(activity).getClass());
            // Back must pop the opened screen and leave the hub in the container before the next
            // button is tried.
            activity.onBackPressed();
            run(100);
            assertTrue(shown(activity) instanceof CleanerFragment);
        }
        // With only the hub left, back finishes the activity instead of popping a screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanAsksForStorageAndOpensOnlyOnGrant() throws Exception {
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class,
                new Intent(app, BoostActivity.class).putExtra("EXTRA_SCAN", true)).setup().get();
        run(100);
        assertTrue(shown(activity) instanceof CleanerFragment);
        // With the scan extra and no grant, the hub asks for storage through a dialog, taken here
        // as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.okBtn).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The results below are delivered with this same request code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denial must leave the hub in place and open no scan screen.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        run(100);
        assertTrue(shown(activity) instanceof CleanerFragment);

        // The grant is recorded before the result arrives, so a permission check made while
        // handling it also sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        run(100);
        assertTrue(shown(activity) instanceof FolderScanFragment);
        // Once the grant is handled, the scan screen replaces the hub and the request dialog is
        // dismissed.
        assertFalse(dialog.isShowing());
    }
}
