// Stand-in for Facebook Audience Network's NativeAdsManager (audience-network-sdk 5.1.0 is served, but its
// classes fail bytecode verification under Robolectric (VerifyError), and it is an ad service): it has no
// ads, so loadAds() answers onAdError(AdError.NO_FILL) on the main thread, to the listener set by then.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    /** The next loaded ad; none is ever loaded. */
    public NativeAd nextNativeAd() {
        return null;
    }
}
