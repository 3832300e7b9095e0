/*
 * Drives the all-apps panel end to end under Robolectric. Installed apps are listed in label order
 * without those saved as hidden, a tap starts the app, and the list is rebuilt each time the panel
 * opens. A long press closes the panel and pins the app to the first desktop cell. The pin is then
 * read on a newly created launcher, which shows it outlives the activity. Rows are read through a
 * forced layout, since a RecyclerView binds holders only for positions that have been laid out.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.dramerio.db.Database;
import com.selteno.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllAppsPanelTest {

    private static List<String> labels(RecyclerView panel) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < panel.getAdapter().getItemCount(); i++) {
            labels.add(holder(panel, i).label.getText().toString());
        }
        return labels;
    }

    private static Launcher.ItemHolder holder(RecyclerView panel, int position) {
        // Lays the list out at a fixed 1080 by 1920 before each lookup; without a layout pass the
        // holder for a position can be null.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 1920);
        return (Launcher.ItemHolder) panel.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void panelListsVisibleAppsStartsThemAndPutsThemOnTheDesktop() {
        HomeScreen.freshPreferences(false);
        ComponentName notes = HomeScreen.installApp("com.example.notes", "Notes");
        HomeScreen.installApp("com.example.chess", "Chess");
        HomeScreen.installApp("com.example.bank", "Bank");
        // Bank is saved as hidden before the launcher starts, so it must be missing from the
        // listing.
        AppSettingsInfo hidden = new AppSettingsInfo("com.example.bank", "com.example.bank.Main");
        hidden.setHidden(true);
        Database.save(hidden).subscribe();
        Launcher launcher = HomeScreen.start();
        RecyclerView panel = launcher.findViewById(R.id.all_apps);

        launcher.findViewById(R.id.all_apps_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Chess sorts before Notes, and Bank is left out.
        assertEquals("[Chess, Notes]", labels(panel).toString());

        // Position 1 of the two-item list is Notes.
        holder(panel, 1).itemView.performClick();
        assertEquals(notes, shadowOf(launcher).getNextStartedActivity().getComponent());

        // an app installed meanwhile shows the next time; a tap outside closes the panel
        HomeScreen.installApp("com.example.atlas", "Atlas");
        launcher.findViewById(R.id.scrim).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        launcher.findViewById(R.id.all_apps_button).performClick();
        // Atlas, installed while the panel was closed, now sorts first, which moves Chess to
        // position 1 for the long press below.
        assertEquals("[Atlas, Chess, Notes]", labels(panel).toString());

        holder(panel, 1).itemView.performLongClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Chess", HomeScreen.cell(launcher, 0).label.getText().toString());

        // kept: a new home screen reads it from the favourites
        launcher.finish();
        // A new activity instance, not the finished one, must read the pinned app back.
        Launcher restarted = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals("Chess", HomeScreen.cell(restarted, 0).label.getText().toString());
        restarted.findViewById(R.id.all_apps_button).performClick();
        restarted.onBackPressed();
        assertEquals(View.GONE, restarted.findViewById(R.id.all_apps).getVisibility());
    }
}
