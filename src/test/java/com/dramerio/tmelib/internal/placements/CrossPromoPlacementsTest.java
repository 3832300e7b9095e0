/*
 * Checks the placements that PlacementManager hands to a callback over time. The first list comes
 * from the server. A second list is fetched after the "cdn.example" property points at an
 * unreachable address, and it still holds all three names. After just over two hours of looper
 * time, only one placement is left. placementNames drives the main looper until the callback fires
 * and reduces the result to names. The finally block puts the original server URL back so later
 * tests load from it.
 */
package com.dramerio.tmelib.internal.placements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramerio.tmelib.TmeResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
// instrumented, so that its clock is the one the main looper moves
@Config(instrumentedPackages = "com.dramerio.tmelib.internal.placements.PlacementManager")
public class CrossPromoPlacementsTest {

    private static List<String> placementNames() throws InterruptedException {
        final AtomicReference<List<Placement>> result = new AtomicReference<>();
        PlacementManager.getInstance().getPlacements(new TmeResultCallback<List<Placement>>() {
            @Override
            public void onResult(List<Placement> placements) {
                result.set(placements);
            }
        });
        // Polls at most 250 times, idling the main looper and then sleeping 20 ms, so it waits
        // about five seconds before assertNotNull fails. Idle runs callbacks posted to the main
        // thread, and the sleep gives background loading time to finish.
        for (int i = 0; i < 250 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(result.get());
        List<String> names = new ArrayList<>();
        for (Placement placement : result.get()) names.add(placement.getName());
        return names;
    }

    @Test
    public void placementsComeFromTheServerAreKeptTwoHoursThenFallBackToTheAsset() throws Exception {
        // started by the application; the stand-in server leaves out none of its three placements
        assertEquals("[store-banner, homescreen-keyboard, quiz-game]", placementNames().toString());

        String server = System.getProperty("cdn.example");
        // Nothing is expected to answer on loopback port 1, so the three names that still come
        // back must be the ones kept from the first load.
        System.setProperty("cdn.example", "http://127.0.0.1:1/");
        try {
            assertEquals(3, placementNames().size());

            // Moves the main looper's clock past two hours. The @Config instrumentation makes
            // PlacementManager's clock follow it, so the kept list counts as expired and only the
            // single fallback placement remains.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2).plusMinutes(1));
            assertEquals("[store-banner]", placementNames().toString());
        } finally {
            System.setProperty("cdn.example", server);
        }
    }
}
