/*
 * Checks that a swipe along the bottom of the hidden-apps input area starts HiddenAppsActivity
 * only when it starts at x = 2, goes far enough and no drag is running. The swipe helper sends
 * down/up pairs, and Robolectric's queue of started activities is read after each attempt.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.timmystudios.custom_views.HiddenAppsInputAreaView;
import com.selteno.launcher.activities.HiddenAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsSwipeTest {

    /**
     * Sends only a DOWN and an UP, 100 ms apart and 2 px above the area's bottom, with no MOVE
     * between, so the area sees just the start and end points.
     */
    private static void swipe(HiddenAppsInputAreaView area, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = area.getHeight() - 2;
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void cornerSwipeOpensHiddenAppsButNotDuringADrag() {
        HomeScreen.freshPreferences(false);
        Launcher launcher = HomeScreen.start();
        HiddenAppsInputAreaView area = HomeScreen.find(launcher.getWindow().getDecorView(), HiddenAppsInputAreaView.class);
        int width = area.getWidth();
        // Each getNextStartedActivity call removes one entry, so looping until null drops what
        // startup launched, and later reads see only what the swipes caused.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
        }

        // too short, then not from the corner
        swipe(area, 2, width * 0.2f);
        swipe(area, width * 0.5f, width * 0.95f);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // a drag in progress: the next lift is the drop, not a swipe
        launcher.getDragController().startDrag(launcher, null, DragController.DRAG_ACTION_MOVE);
        swipe(area, 2, width * 0.6f);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // The drag must end before the last swipe, otherwise the same 2-to-60% gesture would still
        // start nothing.
        launcher.getDragController().endDrag();

        swipe(area, 2, width * 0.6f);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HiddenAppsActivity.class.getName(), started.getComponent().getClassName());
    }
}
