package com.dramerio.tmelib;

import android.app.Application;
import android.util.Log;

import com.dramerio.tmelib.internal.settings.SettingsManager;
import com.dramerio.tmelib.internal.storage.KeyValueStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the TME library: holds the app's configuration and starts the library parts.
 */
public class TmeLib {

    public static class Config {
        /** Settings and cross-promos come from the direct host instead of the CDN. */
        public boolean cdnDisabled;
        /** Id of the app's theme, sent with every settings request. */
        public int themeId;
        /** Extra query parameters of every settings request. */
        public Map<String, String> additionalSettingsRequestParameters = new HashMap<>();
        /** The app's subclass of TmeCustomSettings that the settings are read into. */
        public Class<? extends TmeCustomSettings> customSettingsClass = TmeCustomSettings.class;
    }

    private static Config config = new Config();

    public static void init(Application application, Config newConfig) {
        config = newConfig != null ? newConfig : new Config();
        KeyValueStore.initialize(application);
        SettingsManager.initialize(application);
    }

    public static Config getConfig() {
        return config;
    }

    /**
     * Tags the user with an event for push targeting; the tags are kept in the key-value store.
     */
    public static void tagHyperpushEvent(String event) {
        Log.d("TmeLib", "tag event " + event);
        KeyValueStore store = KeyValueStore.getInstance();
        String tags = store.getString("hyperpush_tags");
        store.putString("hyperpush_tags", tags == null ? event : tags + "," + event);
    }
}
