/*
 * Runs the file-scan screen as the junk alert's button opens it, with external-storage write
 * permission granted and one other installed package whose external cache holds a directory. It
 * checks that the incoming message appears on FolderScanFragment and that the cache is still
 * there. It then advances animation time, waits for the cache to be removed on a background
 * thread, and checks the finished text and the close button.
 */
package com.selteno.launcher.cleaner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.activities.CleanerScreensTest;
import com.selteno.launcher.activities.SettingsMenuTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

/** Job 17, file scan: with storage access, the scan runs, then clears the other apps' external caches. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.airbnb.lottie") // Lottie's frames then follow the test clock
public class FileScanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scanFromTheJunkAlertClearsOtherAppsCaches() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo other = new PackageInfo();
        other.packageName = "org.other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        // The other package's cache is reached through a restricted context for that package;
        // index 0 is its primary external cache directory.
        File cache = app.createPackageContext("org.other.app", Context.CONTEXT_RESTRICTED).getExternalCacheDirs()[0];
        // mkdirs also creates the cache directory itself, so the test does not depend on it
        // already existing, and the nested "junk" folder makes the cache non-empty.
        assertTrue(new File(cache, "junk").mkdirs());

        // the extras the junk alert's button sends
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class, new Intent(app, BoostActivity.class)
                .putExtra("EXTRA_SCAN", true).putExtra("EXTRA_MESSAGE", "Cleaning your junk files…")).setup().get();
        CleanerScreensTest.run(100);
        assertTrue(CleanerScreensTest.shown(activity) instanceof FolderScanFragment);
        TextView status = activity.findViewById(R.id.tv_file_scan_status);
        assertEquals("Cleaning your junk files…", status.getText().toString());
        // The cache is still present at this point, so deletion can only happen after the scan's
        // animation time has run.
        assertTrue(cache.exists());

        CleanerScreensTest.run(6000);
        // the files go on a background thread
        SettingsMenuTest.await(() -> !cache.exists());
        assertEquals("Scan finished", status.getText().toString());
        assertTrue(activity.findViewById(R.id.btn_close).isShown());
    }
}
