/*
 * Exercises SystemInfo.scheduleDelayedChecks, the home screen's alert pass, by watching the set of
 * available booster keys in AppPreferences: each alert shown removes its key, and an empty set
 * starts a fresh round over all six keys. Device state is seeded so that every alert condition
 * holds. Seven checks then run, with the recurring timeout pushed into the past between them; the
 * first six must cover each key once in non-increasing priority, and the seventh must start over
 * with the highest. A second test shows the cross-promo alert from the application context and
 * follows its button to the store link.
 */
package com.selteno.launcher.cleaner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.model.alert.Alert;
import com.selteno.launcher.model.alert.BatteryHotAlert;
import com.selteno.launcher.model.alert.BatteryLowAlert;
import com.selteno.launcher.model.alert.CpuHotAlert;
import com.selteno.launcher.model.alert.JunkAlert;
import com.selteno.launcher.model.alert.MalwareAlert;
import com.selteno.launcher.model.alert.RamAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Job 17, the home screen's cleaner alerts: one per recurring timeout, most urgent first, each once a round. */
@RunWith(RobolectricTestRunner.class)
public class CleanerAlertsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the home screen does on resume; returns the key of the alert it showed. */
    private String check(Activity home) throws InterruptedException {
        // The set is copied because the loop below compares it with the live preferences, which
        // the check changes.
        Set<String> start = new HashSet<>(AppPreferences.getAvailableBoosters());
        SystemInfo.scheduleDelayedChecks(home);
        // Up to 100 rounds of a 10 ms sleep plus 100 ms of looper time let the delayed, possibly
        // off-thread check run; the loop stops as soon as the key set changes.
        for (int i = 0; i < 100 && AppPreferences.getAvailableBoosters().equals(start); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // When the round began empty, the shown key is all six keys minus those still available;
        // for example, if Ram is shown first, the other five remain and Ram is the one left over.
        Set<String> shown = new HashSet<>(start.isEmpty() ? KEYS : start);
        shown.removeAll(AppPreferences.getAvailableBoosters());
        // Exactly one key must disappear, so a check that shows no alert, or more than one, fails
        // here.
        assertEquals(1, shown.size());
        return shown.iterator().next();
    }

    private static final List<String> KEYS =
            java.util.Arrays.asList("BatteryHot", "BatteryLow", "CpuHot", "Junk", "Malware", "Ram");

    @Test
    public void alertsTakeTurnsMostUrgentFirstThenStartOver() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Only total memory is set, so availMem stays at zero and the RAM message reads 100% in
        // use.
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Level 20 of 100 and a temperature of 400 tenths, which is 40 °C, are seeded so that the
        // low-battery and hot-battery alerts both qualify.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 400));
        // Registers fixed block counts for the data directory so any check that reads its free
        // space gets known numbers.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 70, 70);
        // Priorities come from the alert classes themselves, so the ordering check below follows
        // whatever they return; two values are pinned, Ram at 100 and BatteryLow at 80.
        Map<String, Integer> priority = new HashMap<>();
        for (Alert alert : new Alert[]{new BatteryHotAlert(app), new BatteryLowAlert(app), new CpuHotAlert(app),
                new JunkAlert(app), new MalwareAlert(app), new RamAlert(app)}) {
            priority.put(alert.getAlertKey(), alert.getPriority());
        }
        assertEquals(100, (int) priority.get("Ram"));
        assertEquals(80, (int) priority.get("BatteryLow"));

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Marking the cross-promo as already shown keeps it from taking a turn, so every check
        // yields one of the six keys.
        AppPreferences.markCleanerDeviceAlertCrossPromo(); // the cross-promo had its turn
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            shown.add(check(home));
            // Only the first check inspects its dialog: Ram ranks highest, so its message and its
            // boost action are verified once.
            if (i == 0) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertEquals("100% of your memory is in use. Boost your phone now!",
                        ((TextView) dialog.findViewById(R.id.tv_alert_message)).getText().toString());
                dialog.findViewById(R.id.btn_alert_action).performClick();
                assertFalse(dialog.isShowing());
                Intent boost = shadowOf(home).getNextStartedActivity();
                assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
                assertTrue(boost.getBooleanExtra("EXTRA_BOOST", false));
            }
            // not again before the recurring timeout (3600 s in the stand-in settings)...
            Set<String> left = new HashSet<>(AppPreferences.getAvailableBoosters());
            SystemInfo.scheduleDelayedChecks(home);
            for (int t = 0; t < 20; t++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // A second pass right after an alert must leave the key set unchanged, because the
            // recurring timeout has not yet elapsed.
            assertEquals(left, AppPreferences.getAvailableBoosters());
            // ...which has passed by the next check (the app reads the wall clock)
            app.getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE).edit()
                    .putLong("KEY_CLEANER_DEVICE_ALERT_EVENT_BASED", System.currentTimeMillis() - 3601000L).commit();
        }

        // Six shown entries equal to the six-key set means each key was shown exactly once in the
        // first round.
        assertEquals(new HashSet<>(KEYS), new HashSet<>(shown.subList(0, 6)));
        for (int i = 1; i < 6; i++) {
            // Adjacent pairs are compared with >=, so alerts of equal priority may come in either
            // order; the whole list is used as the failure message.
            assertTrue(shown.toString(), priority.get(shown.get(i - 1)) >= priority.get(shown.get(i)));
        }
        assertEquals("Ram", shown.get(0));
        // The seventh check begins a new round after the set has emptied, so Ram comes first
        // again.
        assertEquals("Ram", shown.get(6));
    }

    @Test
    public void crossPromoAlertShownOutsideAnActivityOpensTheStorePage() {
        // Shown with the application context rather than an activity, so the action must still
        // start its intent from the application.
        CleanerAlertManager.getInstance().show(app, new Intent("ACTION_CROSS_PROMO")
                .putExtra("EXTRA_MESSAGE", "Try our keyboard")
                .putExtra("CROSS_PROMO_URL", "market://details?id=com.example.keyboard"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_alert_action).performClick();

        // The click both dismisses the dialog and starts a VIEW intent whose data is the
        // CROSS_PROMO_URL extra.
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.keyboard"), store.getData());
    }
}
