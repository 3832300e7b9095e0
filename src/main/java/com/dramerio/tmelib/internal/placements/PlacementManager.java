/*
 * Singleton that hands placement lists to callbacks. It downloads them over HTTP with Retrofit,
 * caches them for two hours, and falls back to placements bundled as a JSON asset when the
 * download fails or returns no body. getPlacements serves the cache, joins a running download or
 * starts one. A failed download passes its callbacks to loadDefaultPlacements, which reuses loaded
 * defaults, joins the running asset task or starts it. initialize must run once before
 * getInstance.
 */
package com.dramerio.tmelib.internal.placements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeResultCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PlacementManager {
    private static final String logTag = "b";

    @SuppressLint("StaticFieldLeak")
    private static PlacementManager instance = null;

    /**
     * Only the application context is kept, taken in the constructor.
     */
    private final Context appContext;

    private List<Placement> placements;
    private DefaultPlacementsLoader defaultLoader;
    private List<Placement> defaultPlacements;
    private boolean defaultsLoaded = false;
    private PlacementDownloadCallback pendingDownload;
    private long lastFetchTime;
    private String lastSettingsKey;

    private PlacementManager(Context context) {
        appContext = context.getApplicationContext();
        // Starts reading the asset defaults with no callbacks, so a later fallback can find them
        // already loaded.
        loadDefaultPlacements(null);
    }

    public static void initialize(Context context) {
        // A second initialize throws instead of replacing the instance.
        if (instance != null) throw new IllegalStateException();
        instance = new PlacementManager(context);
    }

    public static PlacementManager getInstance() {
        if (instance == null) throw new IllegalStateException();
        return instance;
    }

    /**
     * The callback receives a list holding at most the first placement with that name, or an empty
     * list; a null callback still triggers the fetch but gets nothing.
     */
    public void getPlacementByName(final String name, final TmeResultCallback<List<Placement>> callback) {
        final List<Placement> result = new ArrayList<>();

        getPlacements(new TmeResultCallback<List<Placement>>() {
            @Override
            public void onResult(List<Placement> placements) {
                if (callback == null) return;

                if (placements != null)
                    for (Placement placement : placements)
                        if (placement != null && name.equals(placement.getName())) {
                            result.add(placement);
                            break;
                        }

                callback.onResult(result);
            }
        });
    }

    public void getPlacements(TmeResultCallback<List<Placement>> callback) {
        Log.d(logTag, ".getPlacements() Request to load placements...");
        if (isCacheValid()) {
            Log.d(logTag, ".getPlacements() Placements already loaded");
            // The single callback is wrapped in a list so postResult can deliver it on the main
            // looper.
            postResult(placements, Collections.singletonList(callback));
        } else if (pendingDownload != null) {
            Log.d(logTag, ".getPlacements() Placements download already in progress");
            // Joins the in-flight download, so one response notifies every waiting callback.
            pendingDownload.addCallback(callback);
        } else {
            Log.d(logTag, ".getPlacements() Placements download started");

            // A new client per download: 2 s connect timeout, 7 s read timeout and a 5242880-byte
            // (5 MiB) HTTP cache in the app cache directory.
            final OkHttpClient.Builder okHttpClientBuilder =
                    new OkHttpClient.Builder()
                            .connectTimeout(2L, TimeUnit.SECONDS)
                            .readTimeout(7L, TimeUnit.SECONDS)
                            .cache(new okhttp3.Cache(new File(appContext.getCacheDir(), "settings-manager-cache"), 5242880L));

            // The system property named first overrides the base URL, and the second argument is
            // used when it is unset.
            final String baseUrl = TmeLib.getConfig().cdnDisabled ? System.getProperty("203.0.113.10", "http://203.0.113.10")
                    : System.getProperty("cdn.example", "http://cdn.example/");

            final Retrofit retrofit = new Retrofit
                    .Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(createGson()))
                    .client(okHttpClientBuilder.build())
                    .build();


            final Map<String, String> params = com.dramerio.tmelib.internal.settings.SettingsRequestParameters.build(
                    appContext, TmeLib.getConfig().additionalSettingsRequestParameters);

            final Call<List<Placement>> call = retrofit
                    .create(CrossPromoService.class)
                    .fetchPlacements(params);

            // Set before enqueueing, so requests arriving meanwhile join this download rather than
            // starting another.
            pendingDownload = new PlacementDownloadCallback();
            pendingDownload.addCallback(callback);

            call.enqueue(pendingDownload);
        }
    }

    private void loadDefaultPlacements(List<TmeResultCallback<List<Placement>>> callbacks) {
        Log.d(logTag, "Request to load default placements...");
        if (defaultsLoaded) {
            Log.d(logTag, "Default placements already loaded");
            postResult(defaultPlacements, callbacks);
        } else if (defaultLoader != null) {
            Log.d(logTag, "Default placements loading already in progress");
            defaultLoader.addCallbacks(callbacks);
        } else {
            Log.d(logTag, "Default placements loading started");
            defaultLoader = new DefaultPlacementsLoader();
            defaultLoader.addCallbacks(callbacks);
            defaultLoader.execute(appContext.getAssets());
        }
    }

    /**
     * On top of answering, it records the settings key; a changed key also drops the pending
     * download, so the caller starts a fresh one, and the first call always returns false.
     */
    private boolean isCacheValid() {
        // Check if we still use the same client settings as when we cached
        final String settingsKey = com.dramerio.tmelib.internal.settings.SettingsRequestParameters.buildKey(
                TmeLib.getConfig().additionalSettingsRequestParameters);
        if (!settingsKey.equals(lastSettingsKey)) {
            // If config is new, placements cache should be discarded
            lastSettingsKey = settingsKey;
            pendingDownload = null;
            return false;
        }

        lastSettingsKey = settingsKey;

        final long now = System.currentTimeMillis();
        final long cacheAge = now - lastFetchTime;
        final long cacheTtl = TimeUnit.HOURS.toMillis(2);
        // E.g. a fetch 7,200,000 ms ago is still valid because of <=, and one more millisecond
        // makes it stale.
        return placements != null && cacheAge <= cacheTtl;
    }

    /**
     * Calls back synchronously on the current thread, unlike postResult.
     */
    private void notifyCallbacks(List<TmeResultCallback<List<Placement>>> callbacks,
                                 List<Placement> placements) {
        if (callbacks != null) {
            for (TmeResultCallback<List<Placement>> callback : callbacks) {
                if (callback != null) callback.onResult(placements);
            }
        }
    }

    private <T> void postResult(final T result,
                                final List<TmeResultCallback<T>> callbacks) {
        // A null list, as the constructor passes, means there is no one to notify.
        if (callbacks == null) return;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (TmeResultCallback<T> callback : callbacks) {
                    if (callback != null) callback.onResult(result);
                }
            }
        });
    }

    private class PlacementDownloadCallback implements Callback<List<Placement>> {
        private final List<TmeResultCallback<List<Placement>>> callbacks =
                new ArrayList<>();

        void addCallback(TmeResultCallback<List<Placement>> callback) {
            if (callback != null) callbacks.add(callback);
        }

        @Override
        public void onResponse(Call<List<Placement>> call, Response<List<Placement>> response) {
            // Cleared first, so later requests start a new download instead of joining this
            // finished one.
            pendingDownload = null;

            // Retrofit also gives a null body for unsuccessful HTTP responses, so those fall back
            // to defaults as well.
            final List<Placement> placements = response.body();
            if (placements != null) {
                Log.d(logTag, "Placements downloaded successfully.");
                PlacementManager.this.placements = placements;
                PlacementManager.this.lastFetchTime = System.currentTimeMillis();
                notifyCallbacks(callbacks, PlacementManager.this.placements);
            } else {
                Log.d(logTag, "Placements download succeeded but file is invalid. " +
                        "Requesting default placements. ");
                // The waiting callbacks receive the defaults instead, which may be null.
                loadDefaultPlacements(callbacks);
            }
        }

        @Override
        public void onFailure(Call<List<Placement>> call, Throwable t) {
            Log.e(logTag, "Placements download failed. Requesting default placements. " +
                    Arrays.toString(t.getStackTrace()));
            pendingDownload = null;
            loadDefaultPlacements(callbacks);
        }
    }

    /**
     * Parses the asset in doInBackground off the main thread; onPostExecute then stores the result
     * on the main thread.
     */
    private class DefaultPlacementsLoader extends AsyncTask<AssetManager, Void, List<Placement>> {
        private final List<TmeResultCallback<List<Placement>>> callbacks =
                new ArrayList<>();

        @Override
        protected List<Placement> doInBackground(AssetManager... params) {
            return loadFromAssets(params);
        }

        @Override
        protected void onPostExecute(List<Placement> placements) {
            onDefaultsLoaded(placements);
        }

        protected List<Placement> loadFromAssets(AssetManager... params) {
            InputStream iStream = null;
            try {
                try {
                    // Only the first AssetManager passed is used.
                    iStream = params[0].open("tme-cross-promos.json");
                    final Gson gson = createGson();
                    return Arrays.asList(gson.fromJson(new InputStreamReader(iStream),
                            Placement[].class));
                } catch (Exception ex) {
                    Log.e(logTag, ".doInBackground() error while JSON deserialization: " +
                            ex.getMessage());
                }
                // Any parse or open failure ends with null.
                return null;
            } finally {
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException ioEx) {
                        Log.e(logTag, ".doInBackground() error while closing input stream: " +
                                ioEx.getMessage());
                    }
                }
            }
        }

        protected void onDefaultsLoaded(List<Placement> placements) {
            if (placements != null) {
                Log.d(logTag, "Default settings loaded successfully.");
            } else {
                Log.d(logTag, "Default settings file not found.");
            }
            defaultLoader = null;
            defaultPlacements = placements;
            // Marked loaded even when null, so later fallbacks get null at once and the asset is
            // never read again.
            defaultsLoaded = true;
            notifyCallbacks(callbacks, placements);
        }

        void addCallbacks(List<TmeResultCallback<List<Placement>>> callbacks) {
            // Null lists are skipped, as the constructor's call supplies none.
            if (callbacks != null) this.callbacks.addAll(callbacks);
        }
    }

    private Gson createGson() {
        return new GsonBuilder().create();
    }
}
