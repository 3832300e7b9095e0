/*
 * Gson binding types for ad entries of the remote settings JSON, each read from its "location" and
 * "enabled" keys.
 */
package com.dramerio.tmelib.internal.settings;

import com.google.gson.annotations.SerializedName;

/**
 * The ad parts of the remote settings.
 */
public class SettingsModel {

    public static class NativeAdSetting {
        @SerializedName("location")
        public String location;

        /**
         * When the JSON has no "enabled" key the field keeps true, because Gson builds the object
         * through the no-argument constructor.
         */
        @SerializedName("enabled")
        public boolean enabled = true;
    }

    public static class InterstitialSetting {
        @SerializedName("location")
        public String location;

        @SerializedName("enabled")
        public boolean enabled = true;
    }
}
