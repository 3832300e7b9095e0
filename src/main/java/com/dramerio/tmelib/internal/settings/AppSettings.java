/*
 * Holds one settings answer: the ad lists and experiment map read by Gson, plus the app's own
 * settings read from the same JSON object. parse builds a valid instance from an answer, and empty
 * builds a not-valid one for when no answer can be had. The getters filter the ad lists by enabled
 * state and location.
 */
package com.dramerio.tmelib.internal.settings;

import com.dramerio.tmelib.TmeCustomSettings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One answer of settings/get: the library's parts (ads, experiments) and the app's own part, read
 * into the app's TmeCustomSettings subclass from the same object.
 */
public class AppSettings {

    @SerializedName("native_ads")
    public List<SettingsModel.NativeAdSetting> nativeAds = new ArrayList<>();

    @SerializedName("interstitials")
    public List<SettingsModel.InterstitialSetting> interstitials = new ArrayList<>();

    @SerializedName("experiments")
    public Map<String, String> experiments = new HashMap<>();

    private transient TmeCustomSettings customSettings;

    /**
     * Reads the JSON twice, once into these fields and once into customClass, so the app's fields
     * sit beside the library's in one object. A JSON null can leave a collection null, so each one
     * is replaced by an empty one that the filters and the putAll callers can loop over.
     */
    static AppSettings parse(Gson gson, JsonObject json, Class<? extends TmeCustomSettings> customClass) {
        AppSettings settings = gson.fromJson(json, AppSettings.class);
        if (settings.nativeAds == null) settings.nativeAds = new ArrayList<>();
        if (settings.interstitials == null) settings.interstitials = new ArrayList<>();
        if (settings.experiments == null) settings.experiments = new HashMap<>();
        settings.customSettings = gson.fromJson(json, customClass);
        settings.customSettings.setValid(true);
        return settings;
    }

    /**
     * This instance is never marked valid. If the subclass cannot be made by its no-argument
     * constructor, the base class is used, so getCustomSettings is still non-null.
     */
    static AppSettings empty(Class<? extends TmeCustomSettings> customClass) {
        AppSettings settings = new AppSettings();
        try {
            settings.customSettings = customClass.newInstance();
        } catch (Exception e) {
            settings.customSettings = new TmeCustomSettings();
        }
        return settings;
    }

    public boolean isValid() {
        return customSettings.isValid();
    }

    public TmeCustomSettings getCustomSettings() {
        return customSettings;
    }

    public List<SettingsModel.NativeAdSetting> getNativeAdSettings(String location, boolean enabledOnly) {
        List<SettingsModel.NativeAdSetting> result = new ArrayList<>();
        for (SettingsModel.NativeAdSetting setting : nativeAds) {
            // Null entries are skipped. A null location matches every entry; otherwise only equal
            // locations match, e.g. "home" keeps the entries whose location is "home".
            if (setting == null || (enabledOnly && !setting.enabled)) continue;
            if (location == null || location.equals(setting.location)) result.add(setting);
        }
        return result;
    }

    public List<SettingsModel.InterstitialSetting> getInterstitialSettings(boolean enabledOnly) {
        List<SettingsModel.InterstitialSetting> result = new ArrayList<>();
        for (SettingsModel.InterstitialSetting setting : interstitials) {
            if (setting == null || (enabledOnly && !setting.enabled)) continue;
            result.add(setting);
        }
        return result;
    }
}
