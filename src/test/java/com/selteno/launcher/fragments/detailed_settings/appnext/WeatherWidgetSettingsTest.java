/*
 * Tests the general widget settings page. The temperature dialog writes the tempSign key into
 * SmartPreferences, and the all-actions row opens its page with the progress bar hidden and an
 * empty list. Each unit choice reopens the dialog through units(), so the checked position seen
 * the second time reflects the value saved the first time.
 */
package com.selteno.launcher.fragments.detailed_settings.appnext;

import static com.selteno.launcher.activities.SettingsMenuTest.open;
import static com.selteno.launcher.activities.SettingsMenuTest.page;
import static com.selteno.launcher.activities.SettingsMenuTest.tap;
import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.activities.SettingsMenuTest;
import com.selteno.launcher.widgets.appnext.SmartPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetSettingsTest {

    private DetailedSettingsActivity activity;

    @Before
    public void openWidgetSettings() {
        SettingsMenuTest.consent();
        activity = open(DetailedSettingsWidgetGeneralFragment.class);
    }

    /**
     * Taps the temperature row and returns the list of whatever AlertDialog was shown last.
     */
    private ListView units() {
        tap(activity.findViewById(R.id.setting_temperature));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void temperatureUnitIsSavedForTheWidget() {
        ListView units = units();
        // Position 0 starts checked, and picking position 1 must store "f"; the default given to
        // getString is the other unit, so a missing key would fail the assertion.
        assertEquals(0, units.getCheckedItemPosition());
        units.performItemClick(units.getAdapter().getView(1, null, units), 1, 1);
        assertEquals("f", SmartPreferences.getInstance(activity).getString("tempSign", "c"));

        units = units();
        assertEquals(1, units.getCheckedItemPosition());
        // The second round starts with position 1 checked, and picking 0 must store "c", this time
        // read with "f" as the default for the same reason.
        units.performItemClick(units.getAdapter().getView(0, null, units), 0, 0);
        assertEquals("c", SmartPreferences.getInstance(activity).getString("tempSign", "f"));
    }

    @Test
    public void actionsPageShowsTheListOnceTheActionsServiceAnswers() {
        // The all-apps row must replace the page with DetailedSettingsWidgetAllApps.
        tap(activity.findViewById(R.id.setting_all_apps));
        assertEquals(DetailedSettingsWidgetAllApps.class, page(activity).getClass());
        // Once that page is shown, the progress bar must be GONE and the recycler must hold zero
        // items.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.all_actions_recycler_view))
                .getAdapter().getItemCount());
    }
}
