/*
 * Tests the data privacy page. Deleting data must clear the saved alarms and the consent record,
 * start GDPRActivity and finish the activity. A withdraw with a replaced advertising id must end
 * in the error toast and keep consent. A download must write a JSON file named after the
 * advertising id into the app's external Downloads folder. Each result is awaited through its
 * toast or started activity, because the click returns before the work is done.
 */
package com.selteno.launcher.fragments.detailed_settings.privacy_policy;

import static com.selteno.launcher.activities.SettingsMenuTest.await;
import static com.selteno.launcher.activities.SettingsMenuTest.open;
import static com.selteno.launcher.activities.SettingsMenuTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dramerio.db.Database;
import com.evvario.GDPRActivity;
import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.activities.SettingsMenuTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataPrivacyTest {

    private DetailedSettingsActivity activity;
    private DetailedSettingsDataPrivacyFragment fragment;

    @Before
    public void openDataPrivacy() {
        SettingsMenuTest.consent();
        activity = open(DetailedSettingsDataPrivacyFragment.class);
        fragment = (DetailedSettingsDataPrivacyFragment) page(activity);
    }

    /**
     * Consent counts as given when the AGREED_TIME key is present in the preferences read here,
     * whatever its value.
     */
    private static boolean agreed() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE).contains("AGREED_TIME");
    }

    /**
     * Resolves the message once, then awaits a latest toast equal to that text.
     */
    private void awaitToast(int message) {
        final String text = activity.getString(message);
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteClearsAlarmsAndConsentThenShowsTheConsentScreen() {
        // An alarm is saved first so the deletion has something to remove; consent itself was
        // recorded in setup.
        Database.save(new AlarmInfo()).blockingGet();
        assertTrue(agreed());

        activity.findViewById(R.id.delete_private_data).performClick();
        // peekNextStartedActivity waits without removing the intent, so getNextStartedActivity on
        // the next line still returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent consentScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(GDPRActivity.class.getName(), consentScreen.getComponent().getClassName());
        awaitToast(R.string.gdpr_delete_data_success);
        assertFalse(agreed());
        assertEquals(0L, (long) Database.count(AlarmInfo.class).blockingGet());
        await(activity::isFinishing);
    }

    @Test
    public void deleteTheServerRefusesKeepsConsent() {
        // The advertising id is overwritten before the click; the expected result is the error
        // toast, no started activity and consent still present.
        fragment.advertisingId = "unreadable\"hash";
        activity.findViewById(R.id.withdraw_consent).performClick();
        awaitToast(R.string.gdpr_delete_data_error);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(agreed());
    }

    @Test
    public void downloadSavesTheServersFileInTheAppsDownloads() {
        activity.findViewById(R.id.download_data).performClick();
        awaitToast(R.string.gdpr_download_data_success);
        // The file name embeds the fragment's current advertising id, so an id X gives
        // user-data-X.json; a length above zero shows that content was written.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "user-data-" + fragment.advertisingId + ".json");
        assertTrue(saved.length() > 0);
    }
}
