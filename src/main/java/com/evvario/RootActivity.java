/*
 * Hosts the start screen fragments and listens on EventBus for a forced close. On creation it
 * registers a GDPR result listener that picks the start fragment, its tmeOnCreate override always
 * passes true to the parent, and the interstitial callbacks only log after calling the parent.
 */
package com.evvario;

import android.os.Bundle;
import android.util.Log;

import com.selteno.launcher.R;
import com.selteno.launcher.fragments.screenfragment.LauncherStartGDPRScreenFragment;
import com.selteno.launcher.fragments.screenfragment.LauncherStartNonGDPRScreenFragment;
import com.dramerio.genericthemelibrary.gdpr.GdprService;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RootActivity extends FragmentNavigator  {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        ActivityUtils.setUp(RootActivity.this);

        ((GdprService) getApplication()).setResultListener(new GdprService.GdprResultListener() {
            @Override
            public void onResult(final boolean userInCountry, boolean userWasAsked) {
                // Moves to the UI thread whatever thread delivers the result, so showFragment
                // always runs on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Users outside the region get the non-GDPR fragment, all others the GDPR
                        // one.
                        if (!userInCountry) {
                            showFragment(new LauncherStartNonGDPRScreenFragment(), false);

                        } else {
                            showFragment(new LauncherStartGDPRScreenFragment(), false);

                        }
                    }
                });
            }
        });
    }


    @Override
    protected void tmeOnCreate(boolean supportsAds) {
        // The incoming supportsAds value is ignored; the parent always receives true.
        super.tmeOnCreate(true);
    }

    @Override
    protected void onOpenInterstitialReady() {
        super.onOpenInterstitialReady();
        Log.v("Ads", "onOpenInterstitialReady");
    }

    @Override
    protected void onAllInterstitialsLoadFailed() {
        super.onAllInterstitialsLoadFailed();
        Log.v("Ads", "onAllInterstitialsLoadFailed");
    }

    @Override
    protected void onInterstitialsReady() {
        super.onInterstitialsReady();
        Log.v("Ads", "onInterstitialsReady");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, and EventBus throws when a subscriber
        // registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onDestroy() {
        ((GdprService) getApplication()).clearResultListener();
        super.onDestroy();
        // Registration happens in onResume but removal only here, so a paused activity still
        // receives ForceDestroyEvent.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onForceDestroy(ForceDestroyEvent event) {
        // Finishes only while the activity is still alive, so a repeated event after finishing
        // does nothing.
        if (ActivityUtils.isAlive(RootActivity.this))
            finish();
    }


}
