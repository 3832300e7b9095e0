package com.dramerio.tmelib;

import android.annotation.SuppressLint;
import android.content.Context;

import java.security.MessageDigest;

/**
 * The user's hash, the key of the user's records on the data servers (GDPR delete/download):
 * the SHA-256 hex of the install's advertising id.
 */
public class UserHashProvider {

    public interface HashListener {
        void onHash(String hash);
    }

    @SuppressLint("StaticFieldLeak")
    private static UserHashProvider instance;

    private final Context appContext;

    private UserHashProvider(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized UserHashProvider getInstance(Context context) {
        if (instance == null) instance = new UserHashProvider(context);
        return instance;
    }

    /** Hands the hash to the listener on the main thread. */
    public void requestHash(final HashListener listener) {
        AdvertisingIdHelper.getInstance(appContext).requestAdvertisingId(new AdvertisingIdHelper.AdvertisingIdListener() {
            @Override
            public void onAdvertisingId(String advertisingId) {
                if (listener != null) listener.onHash(hash(advertisingId));
            }
        });
    }

    static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
