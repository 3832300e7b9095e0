/*
 * Robolectric tests for the launcher page of the detailed settings: the activate row, the theme
 * and wallpaper store rows, and the call reminder and badges switches, which turn on only after a
 * permission answer. Setup records consent and registers another package as the answer to the
 * MAIN/HOME intent, then opens the page, so every test starts with a foreign home app in place.
 * Permission answers reach the activity in two ways: the call reminder test calls
 * onRequestPermissionsResult directly, while the badges test uses answerLastPermissionRequest to
 * return the result of the permission activity.
 */
package com.selteno.launcher.fragments.detailed_settings;

import static com.selteno.launcher.activities.SettingsMenuTest.open;
import static com.selteno.launcher.activities.SettingsMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.activities.SettingsMenuTest;
import com.selteno.launcher.activities.ThemeListActivity;
import com.selteno.launcher.activities.WallpapersThemeStoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingsTest {

    /**
     * The activity opened on DetailedSettingsLauncherFragment, created again before each test.
     */
    private DetailedSettingsActivity activity;

    @Before
    public void openLauncherPage() {
        // The home resolve info is added to the package manager shadow before open, so it is
        // already there when the page is created.
        SettingsMenuTest.consent();
        // another launcher is the home app
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.other.home";
        home.activityInfo.name = "com.other.home.Home";
        // The application info carries the same package name as the activity info, so both parts
        // of the resolve info describe the same other launcher.
        home.activityInfo.applicationInfo = new ApplicationInfo();
        home.activityInfo.applicationInfo.packageName = "com.other.home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        activity = open(DetailedSettingsLauncherFragment.class);
    }

    @Test
    public void activateAsksForTheHomeAppAndTheStoreRowsOpenTheStores() {
        // With another app resolving as home, the activate row must be visible, and tapping it
        // must start the system Home settings screen.
        View activate = activity.findViewById(R.id.setting_launcher_enabled);
        assertEquals(View.VISIBLE, activate.getVisibility());
        tap(activate);
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // getNextStartedActivity consumes the most recent start, so each row's intent is read
        // before the next row is tapped.
        tap(activity.findViewById(R.id.setting_launcher_themes));
        Intent themes = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeListActivity.class.getName(), themes.getComponent().getClassName());
        // The false default in getBooleanExtra makes the assertion fail when the extra is missing,
        // not only when it is false.
        assertTrue(themes.getBooleanExtra("PARAM_DEFAULT_ON_BACK_PRESS_BEHAVIOUR", false));

        tap(activity.findViewById(R.id.setting_launcher_wallpapers));
        assertEquals(WallpapersThemeStoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callReminderTurnsOnOnceItsPermissionsAreGranted() {
        View row = activity.findViewById(R.id.setting_launcher_call_reminder);
        SwitchCompat reminder = (SwitchCompat) row.findViewById(R.id.detailed_setting_switch);
        assertFalse(reminder.isChecked());

        // The switch is pressed before the click, as a finger would do; right after the click it
        // must still be off, because turning on waits for the permission answer.
        reminder.setPressed(true);
        reminder.performClick();
        assertFalse(reminder.isChecked());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Three GRANTED entries are sent, and the permissions are also granted on the application
        // shadow, so a permission check made while the result is handled also sees them granted.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Once the result arrives, the preference must be on, the switch looked up again from the
        // row must be checked, and the title must now offer to deactivate.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        assertTrue(AppPreferences.isCallReminderEnabled());
        reminder = (SwitchCompat) row.findViewById(R.id.detailed_setting_switch);
        assertTrue(reminder.isChecked());
        assertEquals(activity.getString(R.string.detailed_settings_call_reminder_deactivate),
                ((TextView) row.findViewById(R.id.detailed_setting_title)).getText().toString());

        reminder.setPressed(true);
        reminder.performClick();
        assertFalse(AppPreferences.isCallReminderEnabled());
        assertEquals(activity.getString(R.string.call_reminder_deactivated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badgesStayOffAndExplainWhenTheLogsAreRefusedThenTurnOnOnceGranted() {
        SwitchCompat badges = (SwitchCompat) activity.findViewById(R.id.setting_launcher_badges)
                .findViewById(R.id.detailed_setting_switch);
        // The pressed state is cleared after the click, and the answer then comes back as the
        // result of the permission activity, not through onRequestPermissionsResult.
        badges.setPressed(true);
        badges.performClick();
        badges.setPressed(false);
        answerLastPermissionRequest(PackageManager.PERMISSION_DENIED);

        assertFalse(badges.isChecked());
        assertFalse(AppPreferences.isBadgesEnabled());
        // After a denial the switch and the preference both stay off, and a dialog explains the
        // request, its label formatted with the app name.
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        assertEquals(activity.getString(R.string.logs_permissions_request_message, activity.getString(R.string.app_name)),
                ((TextView) explanation.findViewById(R.id.label)).getText().toString());

        // Tapping OK must lead to a new request; that one is answered GRANTED, after which both
        // the preference and the same switch instance read on.
        explanation.findViewById(R.id.okBtn).performClick();
        answerLastPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(AppPreferences.isBadgesEnabled());
        assertTrue(badges.isChecked());
    }

    /** The system's answer to the last permission request, the same result for each permission. */
    private void answerLastPermissionRequest(int result) {
        // The newest recorded request decides which permission names the answer covers.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One entry for each requested permission, all the same value; for example two names
        // answered DENIED give {DENIED, DENIED}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The answer goes back as the result of the activity most recently started for a result,
        // keyed by the platform's REQUEST_PERMISSIONS_NAMES and REQUEST_PERMISSIONS_RESULTS
        // extras; reading that intent removes it, so each started request can be answered only
        // once.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
