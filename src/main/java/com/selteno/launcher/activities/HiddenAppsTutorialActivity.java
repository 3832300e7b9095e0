/*
 * Shows a static tutorial layout and finishes when a ForceDestroyEvent is posted on the default
 * EventBus, registering in onResume and unregistering in onDestroy.
 */
package com.selteno.launcher.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selteno.launcher.R;
import com.evvario.ActivityUtils;
import com.evvario.ForceDestroyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HiddenAppsTutorialActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hidden_apps_tutorial);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to this screen, and EventBus throws when an already
        // registered subscriber registers again, so registration is guarded.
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


}
