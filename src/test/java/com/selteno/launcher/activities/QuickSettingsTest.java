/*
 * Exercises QuickSettingsActivity, its grid of toggle tiles and its brightness dialog under
 * Robolectric. Without recorded consent the activity finishes and starts GDPRActivity. start
 * records consent first and then builds a visible activity, which every other test needs. Tiles
 * are found by title text and tapped with touch events through the SettingsMenuTest helpers.
 * Before each tap the tests set the write-settings app op, notification-policy access or a system
 * setting, then check which settings screen opens when access is missing and which system value
 * changes when it is present.
 */
package com.selteno.launcher.activities;

import static com.selteno.launcher.activities.SettingsMenuTest.consent;
import static com.selteno.launcher.activities.SettingsMenuTest.idle;
import static com.selteno.launcher.activities.SettingsMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvario.GDPRActivity;
import com.selteno.launcher.R;
import com.selteno.launcher.dialogs.BrightnessSeekBarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingsTest {

    /**
     * Set by each test when it builds the activity; tile, openBrightnessDialog and the asserts
     * read it.
     */
    private QuickSettingsActivity activity;

    @Test
    public void withoutConsentTheConsentScreenOpensInstead() {
        Context app = RuntimeEnvironment.getApplication();
        // No consent is recorded in this test, so creating the activity is enough to see it hand
        // off to the consent screen.
        activity = Robolectric.buildActivity(QuickSettingsActivity.class, new Intent(app, QuickSettingsActivity.class))
                .create().get();
        assertTrue(activity.isFinishing());
        assertEquals(GDPRActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void start() {
        consent();
        Context app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(QuickSettingsActivity.class, new Intent(app, QuickSettingsActivity.class))
                .setup().visible().get();
        idle();
    }

    /** The grid cell showing the tile with this title. */
    private View tile(int title) {
        RecyclerView grid = activity.findViewById(R.id.toggles_recycler_view);
        // Only attached child views are scanned, so a tile that was never laid out yields null,
        // the same as a tile that does not exist.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.setting_title);
            if (activity.getString(title).contentEquals(label.getText())) return grid.getChildAt(i);
        }
        return null;
    }

    private void writeSettingsAllowed(boolean allowed) {
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // The mode is set for the app's own uid and package; MODE_ERRORED stands for a denied
        // grant and MODE_ALLOWED for a granted one.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private Dialog openBrightnessDialog() {
        start();
        tap(tile(R.string.quick_settings_brightness_title));
        // The dialog fragment is found by the tag it is shown under, the full class name of
        // BrightnessSeekBarDialog.
        return ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BrightnessSeekBarDialog.class.getName())).getDialog();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tilesShowAndWifiToggles() {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        start();
        RecyclerView grid = activity.findViewById(R.id.toggles_recycler_view);
        // Every adapter item has a laid-out cell, so tile can reach every tile.
        assertEquals(grid.getAdapter().getItemCount(), grid.getChildCount());
        for (int title : new int[]{R.string.quick_settings_wifi_title, R.string.quick_settings_brightness_title,
                R.string.quick_settings_auto_rotate_title, R.string.quick_settings_audio}) {
            assertNotNull(activity.getString(title), tile(title));
        }
        // no camera with a flash here: the inactive tile is left out
        assertNull(tile(R.string.quick_settings_flashlight_title));

        // Each tap flips Wi-Fi, so two taps from off give on, then off again.
        tap(tile(R.string.quick_settings_wifi_title));
        assertTrue(wifi.isWifiEnabled());
        tap(tile(R.string.quick_settings_wifi_title));
        assertFalse(wifi.isWifiEnabled());

        tap(activity.findViewById(R.id.launcher_settings_button));
        assertEquals(DetailedSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rotationWritesItsSettingOnlyWithWritePermission() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        writeSettingsAllowed(false);
        start();
        tap(tile(R.string.quick_settings_auto_rotate_title));
        // Without write permission the tap opens the system's manage-write-settings screen and
        // leaves rotation at 0.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted().getAction());
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));

        writeSettingsAllowed(true);
        tap(tile(R.string.quick_settings_auto_rotate_title));
        // With permission granted each tap flips the setting: 0 to 1, then back to 0.
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        tap(tile(R.string.quick_settings_auto_rotate_title));
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    @Test
    public void ringerCyclesThroughItsModesOnceDoNotDisturbAccessIsGranted() {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        start();
        tap(tile(R.string.quick_settings_audio));
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextStarted().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // Starting from NORMAL, each tap moves one step: VIBRATE, then SILENT, then NORMAL again.
        int[] cycle = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        for (int mode : cycle) {
            tap(tile(R.string.quick_settings_audio));
            assertEquals(mode, audio.getRingerMode());
        }
    }

    @Test
    public void brightnessDialogMapsPercentToTheSystemRange() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // 255 is the top of the system range, so the dialog opens at 100%.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        writeSettingsAllowed(true);
        Dialog dialog = openBrightnessDialog();
        TextView percent = dialog.findViewById(R.id.brightness_percentage_text_view);
        assertEquals("100%", percent.getText().toString());

        SeekBar bar = dialog.findViewById(R.id.seek_bar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        // 50% of 255 is 127.5, stored as 127; the window's own brightness becomes 50 / 100 = 0.5.
        assertEquals(127, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("50%", percent.getText().toString());

        // without the write permission a drag is vetoed when it starts and its moves revert
        writeSettingsAllowed(false);
        // With permission revoked, starting a drag opens the manage-write-settings screen.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted().getAction());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10, true);
        // The move to 10 is reverted: the bar stays at 50 and the stored brightness stays at 127.
        assertEquals(50, bar.getProgress());
        assertEquals(127, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));

        // a tap outside the bar closes the dialog
        ((View) bar.getParent().getParent()).performClick();
        // Lets the dismissal commit, so the fragment is gone from the manager.
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(BrightnessSeekBarDialog.class.getName()));
    }

    @Test
    public void brightnessDialogKeepsARejectedStepOutAndTakesTheNextDragAfterAVetoedOne() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        writeSettingsAllowed(false);
        Dialog dialog = openBrightnessDialog();
        TextView percent = dialog.findViewById(R.id.brightness_percentage_text_view);
        SeekBar bar = dialog.findViewById(R.id.seek_bar);

        // a step from the keys, which starts no drag, is refused: the bar and the text stay
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted().getAction());
        // With permission refused, the key step is undone: the bar stays at 100 and the text at
        // 100%.
        assertEquals(100, bar.getProgress());
        assertEquals("100%", percent.getText().toString());

        // a drag refused at its start still ends, so once allowed the next drag moves the bar
        touch(bar, MotionEvent.ACTION_DOWN);
        touch(bar, MotionEvent.ACTION_UP);
        // The refused drag writes nothing, so brightness is still 255.
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        writeSettingsAllowed(true);
        touch(bar, MotionEvent.ACTION_DOWN);
        touch(bar, MotionEvent.ACTION_UP);
        // A touch at x = 0 maps to progress 0, so the new drag stores 0 and the text reads 0%.
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals("0%", percent.getText().toString());
    }

    /** A finger at the bar's left end. */
    private static void touch(View view, int action) {
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up share one timestamp at x = 0 and half the view's height, so the point is on
        // the bar's track at its minimum end.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, view.getHeight() / 2f, 0));
    }
}
