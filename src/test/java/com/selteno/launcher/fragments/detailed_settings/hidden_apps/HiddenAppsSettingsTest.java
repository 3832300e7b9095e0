/*
 * Tests hiding apps: the selection grid with save and cancel, the hidden-apps drawer and the
 * settings pages it opens, and the animated how-to page. Setup registers two launchable
 * activities, so the grid shows exactly two tiles. Saving one selected app must write one
 * AppSettingsInfo row and start HiddenAppsActivity, with the tutorial activity started on top when
 * the tutorial flag is not yet set. Cancel must save nothing and return to the general page.
 */
package com.selteno.launcher.fragments.detailed_settings.hidden_apps;

import static com.selteno.launcher.activities.SettingsMenuTest.await;
import static com.selteno.launcher.activities.SettingsMenuTest.open;
import static com.selteno.launcher.activities.SettingsMenuTest.page;
import static com.selteno.launcher.activities.SettingsMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.dramerio.db.Database;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.DetailedSettingsActivity;
import com.selteno.launcher.activities.HiddenAppsActivity;
import com.selteno.launcher.activities.HiddenAppsTutorialActivity;
import com.selteno.launcher.activities.SettingsMenuTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsSettingsTest {

    /**
     * Two made-up launcher activities; in the tests below, CAMERA is the tile at grid position 0.
     */
    private static final ComponentName CAMERA = new ComponentName("com.example.camera", "com.example.camera.Main");
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    @Before
    public void twoLaunchableApps() {
        SettingsMenuTest.consent();
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (ComponentName app : new ComponentName[]{CAMERA, NOTES}) {
            // Each app needs both the activity and a MAIN/LAUNCHER intent filter to be returned by
            // a launcher query.
            packages.addActivityIfNotPresent(app);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(app, launcher);
        }
    }

    @Test
    public void savingWritesTheChangedAppsAndTheDrawerListsTheHiddenOnes() {
        // a later hide: the tutorial has been shown
        AppPreferences.setHiddenAppsTutorialShown(true);
        DetailedSettingsActivity activity = open(DetailedSettingsHiddenAppsSelectionFragment.class);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.hideable_apps_selection_recycler_view);
        // The grid is ready once its adapter is set and both apps are bound as children.
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 2);

        View camera = grid.findViewHolderForAdapterPosition(0).itemView;
        // A click on the tile only makes its check mark visible; the saving happens when the hide
        // button is tapped.
        camera.performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.check).getVisibility());
        tap(activity.findViewById(R.id.hide_button));

        // Exactly one row must be written, for the one app that changed, marked hidden and with a
        // positive lastHiddenTime; the settings activity must then start the drawer and finish.
        List<AppSettingsInfo> saved = Database.loadAll(AppSettingsInfo.class).blockingGet();
        assertEquals(1, saved.size());
        assertEquals(CAMERA.getPackageName(), saved.get(0).getPackageName());
        assertTrue(saved.get(0).isHidden());
        assertTrue(saved.get(0).getLastHiddenTime() > 0);
        assertEquals(HiddenAppsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new drawer activity is built, so its list comes from the database state written above.
        HiddenAppsActivity drawer = Robolectric.setupActivity(HiddenAppsActivity.class);
        RecyclerView hidden = (RecyclerView) drawer.findViewById(R.id.hidden_apps_recycler_view);
        // the hidden app, then the "add" tile
        assertEquals(2, hidden.getAdapter().getItemCount());
    }

    @Test
    public void theFirstHideShowsTheTutorialOverTheHiddenApps() {
        // The tutorial flag is not set in this test, so this is the first hide.
        DetailedSettingsActivity activity = open(DetailedSettingsHiddenAppsSelectionFragment.class);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.hideable_apps_selection_recycler_view);
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        tap(activity.findViewById(R.id.hide_button));

        // the last one started is on top
        assertEquals(HiddenAppsTutorialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HiddenAppsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The flag must now be saved as shown; the first test sets it by hand to stand for such a
        // later hide.
        assertTrue(AppPreferences.isHiddenAppsTutorialShown());
    }

    @Test
    public void settingsFromTheHiddenAppsScreenOpenAboveItSoBackReturnsThere() {
        // With nothing hidden, the drawer's list holds only the add tile, which is why one child
        // is awaited.
        HiddenAppsActivity drawer = Robolectric.setupActivity(HiddenAppsActivity.class);
        // The settings button is tapped before the add tile, so the general page is started first
        // and the selection page second.
        tap(drawer.findViewById(R.id.hidden_apps_activity_settings_button));
        final RecyclerView hidden = (RecyclerView) drawer.findViewById(R.id.hidden_apps_recycler_view);
        await(() -> hidden.getChildCount() == 1);
        hidden.getChildAt(0).performClick(); // the "add" tile

        // the last one started comes first
        for (Class<?> page : new Class<?>[]{DetailedSettingsHiddenAppsSelectionFragment.class,
                DetailedSettingsHiddenAppsGeneralFragment.class}) {
            Intent settings = shadowOf(drawer).getNextStartedActivity();
            assertEquals(DetailedSettingsActivity.class.getName(), settings.getComponent().getClassName());
            assertEquals(page.getName(), settings.getStringExtra("fragment_to_load"));
            // Neither intent may carry FLAG_ACTIVITY_CLEAR_TASK, so the drawer stays in the task
            // below the settings activity and back returns to it.
            assertEquals(0, settings.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    @Test
    public void cancelReturnsToTheHiddenAppsMenuWithoutSaving() {
        DetailedSettingsActivity activity = open(DetailedSettingsHiddenAppsGeneralFragment.class);
        // The selection page is reached from the general page here; cancel must bring the general
        // page back, keep the activity running and leave the database empty.
        tap(activity.findViewById(R.id.setting_hide_apps));
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.hideable_apps_selection_recycler_view);
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        tap(activity.findViewById(R.id.cancel_hide_button));
        assertEquals(DetailedSettingsHiddenAppsGeneralFragment.class, page(activity).getClass());
        assertTrue(Database.loadAll(AppSettingsInfo.class).blockingGet().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theHowToHandStopsMovingOnceTheScreenIsLeft() {
        // frames come with the clock, so the endless hand loop cannot keep the looper busy
        ShadowChoreographer.setPaused(true);
        DetailedSettingsActivity activity = open(DetailedSettingsHiddenAppsHowToFragment.class);
        // A reference to the hand view is kept so its position and alpha can still be read after
        // its page is gone.
        View hand = activity.findViewById(R.id.hand_pointing);
        activity.onBackPressed();
        SettingsMenuTest.idle();
        assertFalse(page(activity) instanceof DetailedSettingsHiddenAppsHowToFragment);

        // Two more idle passes after leaving must leave x and alpha exactly unchanged, with a zero
        // delta, which shows the loop was stopped.
        float x = hand.getX();
        float alpha = hand.getAlpha();
        SettingsMenuTest.idle();
        SettingsMenuTest.idle();
        assertEquals(x, hand.getX(), 0f);
        assertEquals(alpha, hand.getAlpha(), 0f);
    }
}
