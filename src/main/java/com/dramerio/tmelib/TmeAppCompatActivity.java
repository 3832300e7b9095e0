package com.dramerio.tmelib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dramerio.tmelib.internal.settings.SettingsManager;

/**
 * Activity base of the TME library: the app's remote custom settings and the ad hooks.
 * No ad network is served in this build, so every ad request is answered "no ad" through the
 * callbacks the app already handles (see the TmeBanner/TmeNative/TmeInterstitial stand-ins).
 */
public class TmeAppCompatActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tmeOnCreate(savedInstanceState == null);
    }

    /**
     * Starts loading the interstitials when the flag is set. With no ad network, the load fails
     * and onAllInterstitialsLoadFailed follows.
     */
    protected void tmeOnCreate(boolean loadInterstitials) {
        if (!loadInterstitials) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                onAllInterstitialsLoadFailed();
            }
        });
    }

    /** The interstitial shown at app open has loaded. */
    protected void onOpenInterstitialReady() {
        Log.v("TmeLib", "open interstitial ready");
    }

    /** The interstitials have loaded. */
    protected void onInterstitialsReady() {
        Log.v("TmeLib", "interstitials ready");
    }

    /** No interstitial could be loaded. */
    protected void onAllInterstitialsLoadFailed() {
        Log.v("TmeLib", "all interstitials failed to load");
    }

    public void loadBanner(final TmeBannerConfig config) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TmeBannerCallback callback = config.getCallback();
                if (callback == null) return;
                callback.onError();
                callback.onDone();
            }
        });
    }

    public void loadNative(final TmeNativeConfig config) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TmeNativeCallback callback = config.getCallback();
                if (callback == null) return;
                callback.onError();
                callback.onDone();
            }
        });
    }

    public void showInterstitial(String location, final TmeInterstitialCallback callback) {
        Log.v("TmeLib", "interstitial " + location + ": no ad");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                callback.onError();
                callback.onClosed();
            }
        });
    }

    public void showOpenInterstitial(TmeInterstitialCallback callback) {
        showInterstitial("open", callback);
    }

    /** The Facebook native ad placement id of a location; null, as no ad network is served. */
    public void getFacebookNativeId(String location, final TmeResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onResult(null);
            }
        });
    }

    /** The app's custom settings, fetched when needed (a TmeCustomSettings, possibly not valid). */
    public void getCustomSettings(TmeResultCallback callback) {
        SettingsManager.getInstance().requestCustomSettings(callback);
    }

    /** The custom settings loaded so far (empty and not valid before the first answer). */
    public TmeCustomSettings getCustomSettings() {
        return SettingsManager.getInstance().getCustomSettings();
    }
}
