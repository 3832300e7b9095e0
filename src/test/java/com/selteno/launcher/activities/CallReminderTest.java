/*
 * Feeds phone-state and outgoing-call broadcasts to the app with the call reminder enabled, then
 * checks the CallReminderActivity intent it starts and what that screen shows. NUMBER_EXTRA,
 * TYPE_EXTRA (true for incoming here), START_DATE_EXTRA and END_DATE_EXTRA describe the call. The
 * screen turns them into a duration line, looks the number up through a ContactsContract provider,
 * and promotes a theme that isn't installed. Its buttons start dial, sms, contact and settings
 * intents. Every helper drains the main looper through SettingsMenuTest.idle(), so broadcasts and
 * posted work finish before asserts.
 */
package com.selteno.launcher.activities;

import static com.selteno.launcher.activities.SettingsMenuTest.await;
import static com.selteno.launcher.activities.SettingsMenuTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.selteno.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CallReminderTest {

    private Application app;

    @Before
    public void reminderOn() {
        app = RuntimeEnvironment.getApplication();
        // Drains what the new application posted before the preference and permissions are set.
        idle();
        AppPreferences.setCallReminderEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_PHONE_STATE);
    }

    private void phone(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        // The number extra is only added when given, matching the second broadcast of each state
        // pair.
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        idle();
    }

    private void dial(String number) {
        // The dialled number arrives in NEW_OUTGOING_CALL before OFFHOOK, which is what marks the
        // call as outgoing.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        idle();
    }

    private Intent started() {
        // Read from the application, since the reminder is started outside any activity; each call
        // consumes one intent and returns null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private CallReminderActivity show(Intent intent) {
        CallReminderActivity activity = Robolectric.buildActivity(CallReminderActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(CallReminderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void answeredCallEndsInTheReminderWithItsDuration() {
        // each state may come twice, the number only in the second
        phone(TelephonyManager.EXTRA_STATE_RINGING, null);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550100");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, "5550100");
        // Six broadcasts in three pairs must start exactly one reminder; the null after it shows
        // repeated states do not start a second.
        Intent intent = started();
        assertNull(started());
        assertEquals(CallReminderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5550100", intent.getStringExtra("NUMBER_EXTRA"));
        assertTrue(intent.getBooleanExtra("TYPE_EXTRA", false));
        Date start = (Date) intent.getSerializableExtra("START_DATE_EXTRA");
        Date end = (Date) intent.getSerializableExtra("END_DATE_EXTRA");
        // Start and end fall in the same instant or in order; the call lasts almost no time, so
        // the duration below begins "00:00:0".
        assertFalse(end.before(start));

        CallReminderActivity activity = show(intent);
        assertTrue(text(activity, R.id.tv_call_duration).startsWith("Incoming call, 00:00:0"));
        // an unknown number is the title; the second line is hidden
        assertEquals("5550100", text(activity, R.id.tv_contact_name));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_contact_number).getVisibility());
    }

    @Test
    public void missedAndPlacedCallsAndAReminderThatIsOff() {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101");
        // RINGING then IDLE with no OFFHOOK is a missed call: no start date is sent and the line
        // reads "Missed call".
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent missed = started();
        assertEquals("5550101", missed.getStringExtra("NUMBER_EXTRA"));
        assertNull(missed.getSerializableExtra("START_DATE_EXTRA"));
        assertEquals("Missed call", text(show(missed), R.id.tv_call_duration));

        dial("5550102");
        // After the dial, OFFHOOK then IDLE ends a placed call, with TYPE_EXTRA false.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent placed = started();
        assertEquals("5550102", placed.getStringExtra("NUMBER_EXTRA"));
        assertFalse(placed.getBooleanExtra("TYPE_EXTRA", true));
        // Fixed dates give 66000 - 1000 = 65000 ms, i.e. 65 s, which the screen shows as 00:01:05.
        placed.putExtra("START_DATE_EXTRA", new Date(1000)).putExtra("END_DATE_EXTRA", new Date(66000));
        assertEquals("Outgoing call, 00:01:05", text(show(placed), R.id.tv_call_duration));

        // With the preference off, the same missed-call sequence starts nothing.
        AppPreferences.setCallReminderEnabled(false);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "5550103");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(started());
    }

    @Test
    public void promotedItemIsTheFirstUninstalledThemeAndSettingsOpenTheLauncherPage() {
        // An intent with a number and no dates is enough to show the screen and its promoted item.
        Intent intent = new Intent(app, CallReminderActivity.class).putExtra("NUMBER_EXTRA", "5550104");
        final CallReminderActivity first = show(intent);
        // The promoted name loads asynchronously, so each check waits until the text is non-empty.
        await(() -> text(first, R.id.tv_store).length() > 0);
        assertEquals("Neon Glow", text(first, R.id.tv_store));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.theme.neon";
        // Once com.example.theme.neon is installed, the promotion moves on from Neon Glow to Ocean
        // Blue.
        shadowOf(app.getPackageManager()).installPackage(installed);
        final CallReminderActivity second = show(intent);
        await(() -> text(second, R.id.tv_store).length() > 0);
        assertEquals("Ocean Blue", text(second, R.id.tv_store));

        second.findViewById(R.id.iv_settings).performClick();
        // Settings opens DetailedSettingsActivity, naming the launcher fragment in
        // fragment_to_load.
        Intent settings = started();
        assertEquals(DetailedSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("com.selteno.launcher.fragments.detailed_settings.DetailedSettingsLauncherFragment",
                settings.getStringExtra("fragment_to_load"));
    }

    /** The contacts app's provider, holding one contact without a photo. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns _ID and DISPLAY_NAME; only a PhoneLookup filter URI ending in 5550199 gets a
         * row, so any other number looks up as unknown.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())
                    && uri.getLastPathSegment().equals("5550199")) {
                cursor.addRow(new Object[]{7L, "Ada Lovelace"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void knownNumberShowsTheContactAndTheButtonsDialTextAndOpenIt() {
        // Registers the provider under ContactsContract.AUTHORITY, so the screen's lookup for
        // 5550199 finds Ada Lovelace.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        CallReminderActivity activity = show(new Intent(app, CallReminderActivity.class).putExtra("NUMBER_EXTRA", "5550199"));
        assertEquals("Ada Lovelace", text(activity, R.id.tv_contact_name));
        // For a known contact, the name is the title and the number's second line is shown.
        assertEquals("5550199", text(activity, R.id.tv_contact_number));

        // Each button must start its own intent: ACTION_DIAL with tel:, then sms:, then the
        // contact URI built from the row's _ID of 7.
        activity.findViewById(R.id.civ_phone).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550199", dial.getDataString());
        activity.findViewById(R.id.civ_message).performClick();
        assertEquals("sms:5550199", started().getDataString());
        activity.findViewById(R.id.civ_contact).performClick();
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), started().getData());
    }
}
