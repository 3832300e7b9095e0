/*
 * Keeps one AppSettings answer for the app. fetchSettings serves it from memory when it is under
 * two hours old and was fetched with the same extra parameters; otherwise it starts a single
 * Retrofit download that every waiting caller shares. onDownloaded parses the answer and records
 * when and with which parameters it was fetched. It then posts the result, or else the last good
 * or an empty settings object, to each queued callback on the main thread. The request methods
 * wrap requestSettings and pick a part of the result, and initialize must run before getInstance.
 */
package com.dramerio.tmelib.internal.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeResultCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches the remote settings (GET settings/get with the SettingsRequestParameters, like
 * PlacementManager does for cross-promo/get), keeps them for two hours and hands them out: the
 * whole AppSettings, the app's custom settings, or the ad settings. When no answer can be had,
 * the last good one is used, else an empty, not valid one.
 */
public class SettingsManager {
    private static final String logTag = "SettingsManager";

    @SuppressLint("StaticFieldLeak")
    private static SettingsManager instance = null;

    private final Context appContext;
    private final Gson gson = new GsonBuilder().create();

    /**
     * Last good parsed answer. Only a successful parse replaces it, so failed downloads keep
     * serving it.
     */
    private AppSettings settings;
    private long lastFetchTime;
    /**
     * Key of the extra request parameters the kept settings were fetched with; a change of
     * parameters makes the cache stale.
     */
    private String lastSettingsKey;
    /**
     * Callbacks waiting for the running download. This list and downloading are guarded by this
     * object's lock in fetchSettings and onDownloaded.
     */
    private final List<TmeResultCallback<AppSettings>> pending = new ArrayList<>();
    private boolean downloading;

    private SettingsManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        // Each call replaces the instance, dropping any kept settings and queued callbacks.
        instance = new SettingsManager(context);
    }

    public static SettingsManager getInstance() {
        if (instance == null) throw new IllegalStateException("SettingsManager not initialized");
        return instance;
    }

    /** Drops the kept settings and their HTTP cache. */
    public static void clearCache() {
        if (instance == null) return;
        instance.settings = null;
        // A zero fetch time and null settings both make isCacheValid fail, so the next request
        // downloads again.
        instance.lastFetchTime = 0;
        deleteRecursive(instance.getCacheDir());
    }

    public long getLastFetchTime() {
        return lastFetchTime;
    }

    /** The settings loaded so far, null before the first answer. */
    public AppSettings getLoadedSettings() {
        return settings;
    }

    public void requestSettings(TmeResultCallback<AppSettings> callback) {
        fetchSettings(false, callback);
    }

    /** The app's custom settings (a TmeCustomSettings, possibly not valid). */
    public void requestCustomSettings(final TmeResultCallback callback) {
        requestSettings(new TmeResultCallback<AppSettings>() {
            @Override
            public void onResult(AppSettings result) {
                if (callback != null) callback.onResult(result.getCustomSettings());
            }
        });
    }

    /** The custom settings loaded so far; empty and not valid before the first answer. */
    public com.dramerio.tmelib.TmeCustomSettings getCustomSettings() {
        // Before any answer, a fresh empty, not-valid instance of the configured class is built on
        // each call.
        return (settings != null ? settings : AppSettings.empty(TmeLib.getConfig().customSettingsClass))
                .getCustomSettings();
    }

    /** The custom settings already loaded, or the result of a new request when there are none. */
    public void getLastSettings(final TmeResultCallback callback) {
        // Uses the kept settings whatever their age or parameters; only when none are kept does it
        // make a request.
        if (settings != null) {
            postResult(settings.getCustomSettings(), callback);
        } else {
            requestCustomSettings(callback);
        }
    }

    /** The native ad settings of a location (a List of SettingsModel.NativeAdSetting). */
    public void getNativeAdSettings(Context context, final String location, final boolean enabledOnly,
                                    final TmeResultCallback callback) {
        requestSettings(new TmeResultCallback<AppSettings>() {
            @Override
            public void onResult(AppSettings result) {
                if (callback != null) callback.onResult(result.getNativeAdSettings(location, enabledOnly));
            }
        });
    }

    /** The interstitial settings (a List of SettingsModel.InterstitialSetting). */
    public void getInterstitialSettings(Context context, final boolean enabledOnly,
                                        final TmeResultCallback callback) {
        requestSettings(new TmeResultCallback<AppSettings>() {
            @Override
            public void onResult(AppSettings result) {
                if (callback != null) callback.onResult(result.getInterstitialSettings(enabledOnly));
            }
        });
    }

    synchronized void fetchSettings(boolean force, TmeResultCallback<AppSettings> callback) {
        // force skips the memory cache but still joins a running download rather than starting a
        // second one.
        if (!force && isCacheValid()) {
            postResult(settings, callback);
            return;
        }
        // The callback is queued before the downloading check, so a caller arriving during a
        // download is answered by that download.
        if (callback != null) pending.add(callback);
        if (downloading) {
            // a download is already running; the callback is answered with its result
            return;
        }
        downloading = true;

        // Short timeouts, 2 s to connect and 7 s to read, bound how long callers wait. The OkHttp
        // disk cache holds up to 5 MiB (5242880 bytes).
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2L, TimeUnit.SECONDS)
                .readTimeout(7L, TimeUnit.SECONDS)
                .cache(new okhttp3.Cache(getCacheDir(), 5242880L))
                .build();

        // cdnDisabled picks the direct host over the CDN. A Java system property with the given
        // key, if set, replaces the default URL.
        final String baseUrl = TmeLib.getConfig().cdnDisabled
                ? System.getProperty("203.0.113.10", "http://203.0.113.10")
                : System.getProperty("cdn.example", "http://cdn.example/");

        final Map<String, String> params = SettingsRequestParameters.build(
                appContext, TmeLib.getConfig().additionalSettingsRequestParameters);

        final Call<JsonObject> call;
        // If building the call throws, onDownloaded(null) still runs, so downloading is reset and
        // every queued callback gets the fallback settings.
        try {
            call = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build()
                    .create(SettingsService.class)
                    .fetchSettings(params);
        } catch (Exception e) {
            Log.e(logTag, "Settings request failed: " + e);
            onDownloaded(null);
            return;
        }

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // An HTTP error status counts as a failed download.
                onDownloaded(response.isSuccessful() ? response.body() : null);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(logTag, "Settings download failed: " + t);
                onDownloaded(null);
            }
        });
    }

    private synchronized void onDownloaded(JsonObject json) {
        downloading = false;
        final Class<? extends com.dramerio.tmelib.TmeCustomSettings> customClass =
                TmeLib.getConfig().customSettingsClass;
        AppSettings result = null;
        if (json != null) {
            try {
                // A parse error leaves the settings, fetch time and key unchanged, so the last
                // good answer stays in use.
                result = AppSettings.parse(gson, json, customClass);
                settings = result;
                lastFetchTime = System.currentTimeMillis();
                // Recording the parameter key lets isCacheValid notice when
                // additionalSettingsRequestParameters change.
                lastSettingsKey = SettingsRequestParameters.buildKey(
                        TmeLib.getConfig().additionalSettingsRequestParameters);
                Log.d(logTag, "Settings downloaded successfully.");
            } catch (Exception e) {
                Log.e(logTag, "Settings are invalid: " + e);
            }
        }
        if (result == null) {
            // Fallback order is this answer, then the last good one, then an empty not-valid one,
            // so callbacks never get null.
            result = settings != null ? settings : AppSettings.empty(customClass);
        }
        // The queue is copied and cleared before posting, so a new request after this point starts
        // a fresh download.
        final List<TmeResultCallback<AppSettings>> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (TmeResultCallback<AppSettings> callback : callbacks) {
            postResult(result, callback);
        }
    }

    private boolean isCacheValid() {
        final String settingsKey = SettingsRequestParameters.buildKey(
                TmeLib.getConfig().additionalSettingsRequestParameters);
        // Example: for settings fetched at 10:00 with the same parameters, a request at 11:59 is
        // served from memory and one at 12:01 downloads again. Any parameter change downloads at
        // once.
        if (!settingsKey.equals(lastSettingsKey)) return false;
        final long cacheAge = System.currentTimeMillis() - lastFetchTime;
        return settings != null && cacheAge <= TimeUnit.HOURS.toMillis(2);
    }

    private File getCacheDir() {
        return new File(appContext.getCacheDir(), "settings-manager-cache");
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        // Children are deleted first because File.delete removes only empty directories; failures
        // are ignored.
        if (children != null) for (File child : children) deleteRecursive(child);
        file.delete();
    }

    @SuppressWarnings("unchecked")
    private void postResult(final Object result, final TmeResultCallback callback) {
        if (callback == null) return;
        // The result is always posted, even on the main thread, so the callback runs after the
        // caller returns and never inside fetchSettings' lock.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
