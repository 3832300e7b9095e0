/*
 * Opens DetailedSettingsActivity with consent given, using SettingsMenuTest's helpers, and shows
 * GdprPrivacyDialog over it. Delete must drop AGREED_TIME, close the dialog and hand over to
 * GDPRActivity. Download must save one server file in the app's external Downloads folder.
 */
package com.evvario;

import static com.selteno.launcher.activities.SettingsMenuTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.activities.SettingsMenuTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The data-privacy dialog the theme screen shows: the same delete and download as the settings page. */
@RunWith(RobolectricTestRunner.class)
public class DataPrivacyDialogTest {

    private DetailedSettingsActivity host;
    private GdprPrivacyDialog dialog;

    @Before
    public void showDialog() {
        SettingsMenuTest.consent();
        host = SettingsMenuTest.open(null);
        dialog = new GdprPrivacyDialog(host);
        dialog.show();
        SettingsMenuTest.idle();
    }

    @Test
    public void deleteClearsConsentAndShowsTheConsentScreen() {
        dialog.findViewById(R.id.delete_private_data).performClick();
        // Delete finishes asynchronously, so await polls until the host is finishing before the
        // started activity and preferences are checked.
        await(() -> host.isFinishing());
        assertEquals(GDPRActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertFalse(host.getSharedPreferences("", Context.MODE_PRIVATE).contains("AGREED_TIME"));
    }

    @Test
    public void downloadSavesTheServersFileInTheAppsDownloads() {
        dialog.findViewById(R.id.download_data).performClick();
        final String done = host.getString(R.string.gdpr_download_data_success);
        // A finished download only shows as the success toast, so the test waits for that exact
        // text.
        await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = host.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // Exactly one file must be saved; only its user-data- prefix is checked, not the rest of
        // the name.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("user-data-"));
    }
}
