/*
 * Shows a three-column grid of quick toggle tiles and two buttons, one opening the system settings
 * screen and one opening the launcher's detailed settings. onCreate builds the tile list, drops
 * tiles whose isActive is false and hands the rest to the adapter. onResume and onPause then call
 * onShow and onHide on each remaining tile. The adapter is told its data changed on resume and
 * again whenever the window regains focus. A ForceDestroyEvent posted on the default EventBus
 * finishes the activity.
 */
package com.selteno.launcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.selteno.launcher.adapters.BaseGridAdapter;
import com.selteno.launcher.adapters.QuickSettingsAdapter;
import com.selteno.launcher.model.selection.SelectionItem;
import com.selteno.launcher.model.tiles.BluetoothTile;
import com.selteno.launcher.model.tiles.BrightnessTile;
import com.selteno.launcher.model.tiles.FlashlightTile;
import com.selteno.launcher.model.tiles.GpsTile;
import com.selteno.launcher.model.tiles.MobileDataTile;
import com.selteno.launcher.model.tiles.RingerModeTile;
import com.selteno.launcher.model.tiles.RotationTile;
import com.selteno.launcher.model.tiles.WifiTile;
import com.evvario.ActivityUtils;
import com.evvario.ForceDestroyEvent;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.gummybutton.GummyButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuickSettingsActivity extends AppCompatActivity {

    /**
     * Shared by onCreate, onResume and onPause; it holds only the tiles that were active at
     * creation, in the order they are added below.
     */
    private List<SelectionItem> toggles;
    private QuickSettingsAdapter toggleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Returning here skips the layout, the tile list and the adapter. An activity finished
        // inside onCreate does not go on to onResume, so those null fields are not used there.
        if (ApplicationManager.startGdprActivity(this)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_quick_settings);

        RecyclerView recyclerView = findViewById(R.id.toggles_recycler_view);
        // create grid layout manager
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3 /* 3 columns */, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // collect a list of toggles
        toggles = new ArrayList<>();
        // The order of these calls is the order of the tiles in the grid; each tile then decides
        // through isActive whether it stays.
        toggles.add(new WifiTile(this));
        toggles.add(new MobileDataTile(this));
        toggles.add(new BluetoothTile());
        toggles.add(new GpsTile(this));
        toggles.add(new BrightnessTile(this));
        toggles.add(new FlashlightTile(this));
        toggles.add(new RotationTile(this));
        toggles.add(new RingerModeTile(this));

        // remove disabled toggles
        for (Iterator<SelectionItem> iter = toggles.iterator(); iter.hasNext(); ) {
            SelectionItem item = iter.next();
            if (!item.isActive()) {
                iter.remove();
            }
        }


        // create adapter
        toggleAdapter = new QuickSettingsAdapter(BaseGridAdapter.Orientation.Y,
                toggles, /* items */
                recyclerView, /* recycler */
                3,
                3,
                0.05f,
                1.0f);


        recyclerView.setAdapter(toggleAdapter);

        // navigate to main system settings
        final GummyButton systemSettings = findViewById(R.id.system_settings_button);
        systemSettings.setAction(new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent ev) {
                // A device with no handler for the settings action makes startActivity throw;
                // catching it keeps the tap from crashing the screen, and the failure is only
                // printed.
                try {
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // navigate to launcher settings
        GummyButton launcherSettings = findViewById(R.id.launcher_settings_button);
        launcherSettings.setAction(new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent ev) {

                // log open event
                UberAnalytics.getInstance().logActionEvent("Launcher Settings", "Open Launcher Settings", "From General Settings");

                // navigate to the DetailedSettingsActivity in a new task
                Intent intent = new Intent(QuickSettingsActivity.this, DetailedSettingsActivity.class);
                // CLEAR_TASK together with NEW_TASK clears any existing task that
                // DetailedSettingsActivity would join, so it starts over from its main fragment
                // rather than whatever was left on its back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // notify
        toggleAdapter.notifyDataSetChanged();

        // notify toggles on show
        for (SelectionItem item : toggles) {
            item.onShow();

        }

        Bundle screenBundle = new Bundle();

        // The screen name logged is the fully qualified class name of this activity.
        screenBundle.putString("screenName", getClass().getName());

        UberAnalytics.getInstance().logEvent(7, "screenView", screenBundle, null);

        // onResume runs on every return to the screen, and EventBus throws when a subscriber
        // registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onForceDestroy(ForceDestroyEvent event) {

        if (ActivityUtils.isAlive(this)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // notify toggles on hide
        for (SelectionItem item : toggles) {
            item.onHide();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // notify
        if (hasFocus) {
            // The window can regain focus without a resume, for example when a dialog or the
            // notification shade closes, so the grid is redrawn here as well.
            toggleAdapter.notifyDataSetChanged();
        }

    }
}
