/*
 * Tests the CPU cooler mode of BoostActivity, which is started with the EXTRA_COOL extra. cool()
 * drives one full run: it waits for the video path to be set, checks the unpacked file, fires the
 * completion listener, reads the three temperature readouts and waits for the screen to go back to
 * CleanerFragment. The two temperature tests parse those readouts with value() and check their
 * ranges and units. Choreographer frames are paused in each test, so animations move forward only
 * with the CleanerScreensTest.run calls.
 */
package com.selteno.launcher.fragments.screenfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.VideoView;
import android.widget.TextView;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.activities.CleanerScreensTest;
import com.selteno.launcher.cleaner.fragments.CleanerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** Job 17, CPU cooler: plays the unpacked video, then shows the temperature before and after, in °F for the countries the code names. */
@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the cooler from its extra to the end of the video; returns the "Before"/"Now"/drop readouts. */
    private String[] cool() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The video must be unpacked into the app's files directory under this name, and it must
        // be gone once it has played.
        File video = new File(app.getFilesDir(), "cool_animation.mp4");
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class,
                new Intent(app, BoostActivity.class).putExtra("EXTRA_COOL", true)).setup().get();
        ShadowVideoView videoView = Shadow.extract(activity.findViewById(R.id.video_view));
        // Advances in 100 ms steps, at most 100 times, until the video view has a path; that path
        // must be the unpacked, non-empty file, in the START state.
        for (int i = 0; i < 100 && videoView.getVideoPath() == null; i++) CleanerScreensTest.run(100);
        assertEquals(video.getPath(), videoView.getVideoPath());
        assertTrue("video unpacked", video.length() > 0);
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        // The first readout is taken while the video is still at its start, and it must later
        // reappear with the "Before: " prefix.
        String start = ((TextView) activity.findViewById(R.id.temperature_progress_text_view)).getText().toString();

        // The shadow video view does not play, so completion is fired directly; 2100 ms later the
        // post-boost layout must be shown and the file deleted.
        videoView.getOnCompletionListener().onCompletion(null);
        CleanerScreensTest.run(2100);
        assertTrue(activity.findViewById(R.id.post_boost_layout).isShown());
        assertFalse("video removed after playing", video.exists());
        assertEquals("Before: " + start, ((TextView) activity.findViewById(R.id.previous_temperature_text_view)).getText().toString());
        // readouts holds the start value, the "Now: " line and the drop, in that order.
        String[] readouts = {start, ((TextView) activity.findViewById(R.id.current_temperature_text_view)).getText().toString(),
                ((TextView) activity.findViewById(R.id.released_temperature_text_view)).getText().toString()};

        // no ad to show: the screen closes by itself back to the hub
        CleanerScreensTest.run(3000);
        assertTrue(CleanerScreensTest.shown(activity) instanceof CleanerFragment);
        return readouts;
    }

    /**
     * Checks both ends, then parses what lies between them; for example "Now: 80.6°F" with "Now: "
     * and "°F" gives 80.6. If either end does not match, the assertion fails with the readout as
     * its message.
     */
    private static float value(String readout, String prefix, String unit) {
        assertTrue(readout, readout.startsWith(prefix) && readout.endsWith(unit));
        return Float.parseFloat(readout.substring(prefix.length(), readout.length() - unit.length()));
    }

    @Test
    public void coolerInTheUsShowsFahrenheit() throws Exception {
        // A US SIM country must switch the readouts to Fahrenheit.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        String[] readouts = cool();
        float before = value(readouts[0], "", "°F");
        float now = value(readouts[1], "Now: ", "°F");
        // 30..50 °C, plus or minus up to 8
        assertTrue(readouts[1], now >= 71.6f && now <= before && before <= 136.4f);
        // The shown drop must equal before minus now to within 0.2.
        assertEquals(before - now, value(readouts[2], "", "°F"), 0.2f);
    }

    @Test
    public void coolingTextStopsPulsingWhilePausedAndPulsesAgainOnResume() throws Exception {
        ShadowChoreographer.setPaused(true);
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class,
                new Intent(app, BoostActivity.class).putExtra("EXTRA_COOL", true)).setup();
        VideoView video = (VideoView) controller.get().findViewById(R.id.video_view);
        ShadowVideoView videoView = Shadow.extract(video);
        for (int i = 0; i < 100 && videoView.getVideoPath() == null; i++) CleanerScreensTest.run(100);
        // six seconds into the video the readout starts falling and "Cooling" pulses
        video.seekTo(6000);
        View cooling = controller.get().findViewById(R.id.cooling_text_view);
        // Advances at most 200 steps of 100 ms until the cooling text's alpha leaves 1, which is
        // when the pulse starts, then runs 300 ms more.
        for (int i = 0; i < 200 && cooling.getAlpha() == 1f; i++) CleanerScreensTest.run(100);
        CleanerScreensTest.run(300);

        // After the pause and one second to settle, alpha must stay exactly 0 over ten more 100 ms
        // steps; after resume, 300 ms must bring it above 0.
        controller.pause();
        CleanerScreensTest.run(1000);
        for (int i = 0; i < 10; i++) {
            CleanerScreensTest.run(100);
            assertEquals(0f, cooling.getAlpha(), 0f);
        }
        controller.resume();
        CleanerScreensTest.run(300);
        assertTrue(cooling.getAlpha() > 0f);
    }

    @Test
    public void countryFromTheLocaleShowsCelsius() throws Exception {
        String[] readouts = cool();
        float before = value(readouts[0], "", "°C");
        float now = value(readouts[1], "Now: ", "°C");
        // No SIM country is set here; the Celsius bounds are 30 - 8 = 22 and 50 + 8 = 58, and the
        // current value must not exceed the starting one.
        assertTrue(readouts[1], now >= 22f && now <= before && before <= 58f);
        assertEquals(before - now, value(readouts[2], "", "°C"), 0.2f);
    }
}
