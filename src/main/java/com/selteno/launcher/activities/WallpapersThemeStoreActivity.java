package com.selteno.launcher.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evvario.ActivityUtils;
import com.evvario.ForceDestroyEvent;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.custom_container.StoreView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The combined store of themes, wallpapers, live wallpapers, lockers and keyboards in one
 * StoreView; a tapped item opens in CustomStoreDetailActivity. Back behaves as in
 * ThemeListActivity: with PARAM_DEFAULT_ON_BACK_PRESS_BEHAVIOUR, or while this is the default
 * launcher, it leaves the screen, otherwise the launcher activity is restarted.
 */
public class WallpapersThemeStoreActivity extends AppCompatActivity {

    private StoreView storeView;
    private boolean defaultBackPress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //if gdpr activity was started, finish.
        if (ApplicationManager.startGdprActivity(this)) {
            finish();
            return;
        }

        defaultBackPress = getIntent().getBooleanExtra("PARAM_DEFAULT_ON_BACK_PRESS_BEHAVIOUR", false);

        storeView = new StoreView(this);
        setContentView(storeView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        storeView.onStoreResumed();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        storeView.onStoreVisibilityChanged(false);
        super.onPause();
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
    public void onBackPressed() {
        if (defaultBackPress || ApplicationManager.getInstance().isDefaultLauncher()) {
            super.onBackPressed();
        } else {
            ApplicationManager.getInstance().restartLauncherActivity(getClass());
        }
    }
}
