package com.dramerio.tmelib.internal.cache;

import com.dramerio.tmelib.internal.settings.SettingsManager;

/**
 * The library's cached server answers (the settings in memory and their HTTP cache).
 */
public class TmeCache {

    public static void clear() {
        SettingsManager.clearCache();
    }
}
