package com.selteno.launcher.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.android.launcher3.dramerio.utilities.AppUtils;
import com.selteno.launcher.R;
import com.selteno.launcher.adapters2.HideableAppOpenAdapter;
import com.selteno.launcher.fragments.detailed_settings.hidden_apps.DetailedSettingsHiddenAppsGeneralFragment;
import com.evvario.ForceDestroyEvent;
import com.evvario.ActivityUtils;
import com.dramerio.db.Database;
import com.dramerio.gummybutton.GummyButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the hidden apps that are still installed, followed by an add tile.
 */
public class HiddenAppsActivity extends AppCompatActivity {

    private HideableAppOpenAdapter hiddenAppsAdapter;

    //<editor-fold desc="Lifecycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hidden_apps);

        // open the hidden apps settings
        ((GummyButton) findViewById(R.id.hidden_apps_activity_settings_button)).setAction(new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent ev) {
                Intent intent = new Intent(HiddenAppsActivity.this, DetailedSettingsActivity.class);
                // Settings open above this screen, so back returns to it, with the hidden-apps
                // general fragment above the main one.
                intent.putExtra("fragment_to_load", DetailedSettingsHiddenAppsGeneralFragment.class.getName());
                startActivity(intent);
            }
        });

        // setup recycler view
        RecyclerView recyclerView = findViewById(R.id.hidden_apps_recycler_view);

        // create grid layout manager
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3 /* 3 columns */, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // new adapter
        hiddenAppsAdapter = new HideableAppOpenAdapter();

        // set adapter
        recyclerView.setAdapter(hiddenAppsAdapter);
    }
    //</editor-fold>


    @Override
    protected void onResume() {
        super.onResume();

        // The list is reloaded on every resume, so apps hidden or unhidden in settings show on
        // return.
        Database.loadAll(AppSettingsInfo.class).subscribe(new SingleObserver<List<AppSettingsInfo>>() {
            @Override
            public void onSuccess(List<AppSettingsInfo> params) {

                // go through the settings info and check for the package existence
                List<AppSettingsInfo> availableApps = new ArrayList<>();
                // Only hidden entries whose package is still installed are kept. The blank entry
                // is added after sorting so the add tile always comes last, and an empty result
                // still shows that one tile.
                for (AppSettingsInfo info : params) {

                    boolean installed = AppUtils.isAppInstalled(HiddenAppsActivity.this, info.getPackageName());

                    // is hidden and we have an app for the package
                    if (info.isHidden() && installed) {
                        // add it to the entry
                        availableApps.add(info);
                    }
                }

                // now sort
                Collections.sort(availableApps, new AppSettingsInfo.AppComparator(HiddenAppsActivity.this));

                // add at the end a + icon for easy access
                availableApps.add(new AppSettingsInfo());

                // set the apps
                hiddenAppsAdapter.setApps(availableApps);
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                // On a load error the adapter keeps whatever list it had.
                e.printStackTrace();
            }
        });

        // This guard is needed because onResume repeats and EventBus rejects a second registration
        // of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /*
     * Release all resources
     * */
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
    public void onBackPressed() {
        // super finishes the activity, and the transition set right after it replaces the exit
        // animation.
        super.onBackPressed();

        // disappear_to_bottom_left
        overridePendingTransition(R.anim.fade_in_hidden_apps, R.anim.disappear_to_bottom_left);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {

        // don't save any instance state
    }
}
