package com.dramerio.tmelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The id the library sends to the ad and data servers for this install. No advertising-id
 * service is served here, so it is a random id made once per install and kept in preferences.
 */
public class AdvertisingIdHelper {

    public interface AdvertisingIdListener {
        void onAdvertisingId(String advertisingId);
    }

    @SuppressLint("StaticFieldLeak")
    private static AdvertisingIdHelper instance;

    private final Context appContext;

    private AdvertisingIdHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized AdvertisingIdHelper getInstance(Context context) {
        if (instance == null) instance = new AdvertisingIdHelper(context);
        return instance;
    }

    public synchronized String getAdvertisingId() {
        SharedPreferences prefs = appContext.getSharedPreferences("tme-advertising-id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    /** Hands the id to the listener on the main thread. */
    public void requestAdvertisingId(final AdvertisingIdListener listener) {
        final String id = getAdvertisingId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdvertisingId(id);
            }
        });
    }
}
