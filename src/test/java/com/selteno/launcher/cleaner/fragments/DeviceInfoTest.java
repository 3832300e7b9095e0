/*
 * Checks that the device-info screen, opened from the hub's info button, fills each card row from
 * system sources: Build fields, ActivityManager memory info, the sticky battery broadcast, the
 * processor count and the GL driver strings. All shadows are seeded before the activity is built,
 * since the screen reads them when it opens. The GPU rows are checked in a second step, after a
 * proxy GL10 is passed to the fragment's surface callback, because those values only arrive from
 * the GL surface.
 */
package com.selteno.launcher.cleaner.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/** Job 17, device info: the hub's info button shows the five cards read from the system. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp") // room for all five cards
public class DeviceInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each card row is an included layout whose value sits in its tv_item_body child, so the
     * lookup goes by row id first, then by body id.
     */
    private static String row(BoostActivity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.tv_item_body)).getText().toString();
    }

    @Test
    public void infoButtonShowsTheCardsFromTheSystem() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 1");
        ShadowBuild.setHardware("acmechip");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1L << 30 is 1 GiB and 4L << 30 is 4 GiB, which the RAM row must render as "Total: 4 GB"
        // and "Free: 1 GB".
        memory.availMem = 1L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Level 45 on scale 50 gives 45 * 100 / 50 = 90%. Temperature 287 is in tenths of a
        // degree, and the expected row drops the tenth: 287 / 10 = 28, shown as 28.0 °C, and 28 *
        // 9 / 5 + 32 = 82.4 °F.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287));

        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class,
                new Intent(app, BoostActivity.class)).setup().get();
        CleanerScreensTest.run(100);
        activity.findViewById(R.id.btn_info).performClick();
        CleanerScreensTest.run(200);

        assertEquals("Acme", row(activity, R.id.device_brand));
        assertEquals("Phone 1", row(activity, R.id.device_model));
        assertEquals("Total: 4 GB\nFree: 1 GB", row(activity, R.id.device_ram));
        assertEquals("acmechip", row(activity, R.id.device_cpu_model));
        // The cores row is compared with the JVM's processor count, so the expected value depends
        // on the machine running the test.
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), row(activity, R.id.device_cpu_cores));
        assertEquals("90%", row(activity, R.id.device_battery_level));
        assertEquals("28.0 °C / 82.4 °F", row(activity, R.id.device_battery_temperature));

        // the GPU card fills in once the GL surface reports the driver's strings
        final String longVersion = "OpenGL ES 3.2 build 1.2.3.4.5.6.7.8.9";
        // Every call is answered from its first int argument: vendor and version get their own
        // strings, and any other name, such as the renderer, gets the renderer string.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> (int) args[0] == GL10.GL_VENDOR ? "AcmeGPU"
                        : (int) args[0] == GL10.GL_VERSION ? longVersion : "Acme Renderer 9");
        ((DeviceInfoFragment) CleanerScreensTest.shown(activity)).onSurfaceCreated(gl, null);
        CleanerScreensTest.run(200);
        assertEquals("AcmeGPU", row(activity, R.id.device_gpu_model));
        // The version row is expected to be cut to its first 30 characters, so the longer driver
        // string is truncated.
        assertEquals(longVersion.substring(0, 30), row(activity, R.id.device_gpu_version));
        assertEquals("Acme Renderer 9", row(activity, R.id.device_gpu_renderer));
        // Checking the CPU row again shows the GL update leaves the other cards as they were.
        assertEquals("acmechip", row(activity, R.id.device_cpu_model));
    }
}
