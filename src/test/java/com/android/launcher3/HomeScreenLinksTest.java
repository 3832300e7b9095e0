/*
 * Clicks each labelled button under the launcher's grid and checks that it starts the activity at
 * the same index in the screens array.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.activities.QuickSettingsActivity;
import com.selteno.launcher.activities.SearchActivity;
import com.selteno.launcher.activities.ThemeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenLinksTest {

    @Test
    public void buttonsUnderTheGridOpenTheAppsOtherScreens() {
        HomeScreen.freshPreferences(false);
        Launcher launcher = HomeScreen.start();
        String[] labels = {"Settings", "Themes", "Search", "Quick settings", "Boost"};
        Class<?>[] screens = {DetailedSettingsActivity.class, ThemeListActivity.class, SearchActivity.class,
                QuickSettingsActivity.class, BoostActivity.class};
        // Empties the started-activity queue filled during startup so each later read sees only
        // the click just made.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
        }
        for (int i = 0; i < labels.length; i++) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches text that contains the label, ignoring case, so
            // "Settings" also matches "Quick settings" and get(0) takes the first match in tree
            // order; a missing label makes get(0) throw.
            launcher.getWindow().getDecorView().findViewsWithText(found, labels[i], View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            assertEquals(screens[i].getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
