/*
 * Checks the booster alert shown on resume. The cross-promo alert is marked as already shown and
 * the battery is at 1% and unplugged, so the battery-low alert appears and is taken out of the
 * available boosters. Its button starts the boost screen in extended mode and closes the alert.
 * After the checks are scheduled again, no new alert may appear within a short wait.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.cleaner.utils.SystemInfo;
import com.selteno.launcher.dialogs.CleanerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CleanerAlertTest {

    private static Dialog waitForAlert() {
        // Polls up to 40 times with 100 ms idles, about 4 s of simulated time, because the alert
        // is shown asynchronously. It returns the latest dialog even if no CleanerDialog ever
        // appeared, leaving the assertion to fail.
        for (int i = 0; i < 40 && !(ShadowDialog.getLatestDialog() instanceof CleanerDialog); i++) {
            HomeScreen.idle(100);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void resumeShowsTheMostUrgentBoosterAlertOnceAndItsButtonOpensTheCleaner() {
        HomeScreen.freshPreferences(false);
        // the cross-promo alert had its turn today
        AppPreferences.markCleanerDeviceAlertCrossPromo();
        // Sticky battery state of level 1 out of 100 with EXTRA_PLUGGED 0, so the alert message
        // reads 1%.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 1).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        Launcher launcher = HomeScreen.start();

        Dialog alert = waitForAlert();
        assertTrue(alert instanceof CleanerDialog);
        assertTrue(alert.isShowing());
        assertEquals(launcher.getString(R.string.alert_battery_low_message, "1%"),
                ((TextView) alert.findViewById(R.id.tv_alert_message)).getText().toString());
        assertEquals(5, AppPreferences.getAvailableBoosters().size());
        // Five boosters remain once BatteryLow has been used.
        assertFalse(AppPreferences.getAvailableBoosters().contains("BatteryLow"));

        // Drains activities started earlier so that the next read returns the one the button
        // started.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
        }
        alert.findViewById(R.id.btn_alert_action).performClick();
        Intent cleaner = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), cleaner.getComponent().getClassName());
        assertTrue(cleaner.getBooleanExtra("EXTRA_EXTEND", false));
        assertFalse(alert.isShowing());

        // the next alert waits for the recurring timeout, counted from this one
        SystemInfo.scheduleDelayedChecks(launcher);
        HomeScreen.idle(3000);
        // The same dialog object is still the latest, so no new alert was built during the 3 s.
        assertSame(alert, ShadowDialog.getLatestDialog());
    }
}
