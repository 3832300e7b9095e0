/*
 * Process-wide string store over one private SharedPreferences file: initialize must run before
 * getInstance, and writes return before reaching disk.
 */
package com.dramerio.tmelib.internal.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's persistent string store (one SharedPreferences file).
 */
public class KeyValueStore {

    @SuppressLint("StaticFieldLeak")
    private static KeyValueStore instance;

    private final SharedPreferences prefs;

    private KeyValueStore(Context context) {
        // Only the application context is used, so the static instance never holds an activity.
        prefs = context.getApplicationContext().getSharedPreferences("tme-key-value-store", Context.MODE_PRIVATE);
    }

    public static void initialize(Context context) {
        // A second call replaces the instance; both read the same file.
        instance = new KeyValueStore(context);
    }

    public static KeyValueStore getInstance() {
        if (instance == null) throw new IllegalStateException("KeyValueStore not initialized");
        return instance;
    }

    public String getString(String key) {
        // A missing key gives null.
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so an immediate
        // getString sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
