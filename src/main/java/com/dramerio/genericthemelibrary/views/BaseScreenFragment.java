package com.dramerio.genericthemelibrary.views;

import com.dramerio.tmelib.TmeInterstitialCallback;

/**
 * A screen that takes part in the host's interstitials: the navigator forwards the interstitial
 * load results to the shown BaseScreenFragment.
 */
public class BaseScreenFragment extends ScreenFragment {

    public void onOpenInterstitialReady() {
    }

    public void onAllInterstitialsLoadFailed() {
    }

    public void showOpenInterstitial(TmeInterstitialCallback callback) {
        FragmentNavigator navigator = getActivitySafe();
        if (navigator != null) {
            navigator.showOpenInterstitial(callback);
        } else if (callback != null) {
            callback.onError();
            callback.onClosed();
        }
    }
}
