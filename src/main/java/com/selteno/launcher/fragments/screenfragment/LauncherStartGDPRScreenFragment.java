/*
 * Start screen variant that sets up the launcher as soon as its layout is inflated. When the intro
 * ends, or back is pressed while it is still playing, it shows the open interstitial and then
 * hands over to the booster. Both a shown ad and a failed ad lead to startBooster(false) on the
 * main thread. Closing the ad later triggers the actual boost on the boost fragment, so the boost
 * screen opens first and boosts only once the ad is gone.
 */
package com.selteno.launcher.fragments.screenfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selteno.launcher.R;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.tmelib.TmeInterstitialCallback;

public class LauncherStartGDPRScreenFragment extends LauncherStartScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * inflate views
         * */
        layout = inflater.inflate(R.layout.activity_start_gdpr_new, container, false);

        /*
         * setup launcher
         * */
        setupLauncher();

        /*
         * return layout
         * */
        return layout;
    }

    @Override
    public boolean onBackPressed() {
        // While the intro is still playing, back skips ahead to the interstitial and the booster
        // without stopping the animation; false is returned in both cases.
        if (animationOn){
            showInterstitialAndStartBooster();
        }
        return false;
    }

    @Override
    protected void endAnimation() {
        // Any throwable from ending the animation or from requesting the ad is swallowed, and the
        // screen then stays where it is.
        try {
            super.endAnimation();
            showInterstitialAndStartBooster();
        } catch (Throwable ignore) { }
    }

    protected void showInterstitialAndStartBooster() {
        /*
         * check that we are still in context
         * */
        FragmentNavigator navigator = getActivitySafe();
        // If the fragment is no longer attached to a navigator, no ad is requested at all.
        if (navigator == null) {
            return;
        }

        /*
         * show open interstitial
         * */
        showOpenInterstitial(new TmeInterstitialCallback() {
            // Passing false to startBooster sets dont_boost on the boost fragment, so opening it
            // behind the visible ad does not start a boost; onClosed does that later.
            @Override
            public void onShow() {
                /*
                 * log
                 * */
                Log.v("Ads", "Interstitial open onShow");

                // start booster on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        /*
                         * check that we are still in context
                         * */
                        FragmentNavigator navigator = getActivitySafe();
                        // The fragment may have been detached while the posted task waited, so the
                        // navigator is checked again before the booster starts.
                        if (navigator == null) {
                            return;
                        }

                        /*
                         * start booster
                         * */
                        startBooster(false);
                    }
                });
            }

            // A failed ad takes the same path as a shown one, so the flow still moves on to the
            // booster without an ad.
            @Override
            public void onError() {
                /*
                 * log
                 * */
                Log.v("Ads", "Interstitial open onError");

                // start booster on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        /*
                         * check that we are still in context
                         * */
                        FragmentNavigator navigator = getActivitySafe();
                        if (navigator == null) {
                            return;
                        }

                        /*
                         * start booster
                         * */
                        startBooster(false);
                    }
                });
            }

            @Override
            public void onDismissed() {
                /*
                 * log
                 * */
                Log.v("Ads", "Interstitial open onDismissed");
            }

            @Override
            public void onClosed() {
                /*
                 * log
                 * */
                Log.v("Ads", "Interstitial open onClosed");

                // boost shortly after the interstitial is closed
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // boostFragment is set only when startBooster opened a boost screen; in
                        // the launcher-only branch it keeps its previous value, which is null if
                        // no boost screen was ever opened.
                        if (boostFragment != null){
                            boostFragment.boost();
                        }
                    }
                }, 500);
            }
        });
    }
}
