package com.dramerio.tmelib.internal.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.dramerio.tmelib.TmeLib;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Query parameters of the settings and cross-promo requests: what the server needs to pick the
 * answer for this app and device, plus the app's additional parameters.
 */
public class SettingsRequestParameters {

    public static Map<String, String> build(Context context, Map<String, String> additional) {
        Map<String, String> params = new HashMap<>();
        params.put("package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("version", String.valueOf(info.versionCode));
        } catch (Exception e) {
            params.put("version", "0");
        }
        params.put("theme_id", String.valueOf(TmeLib.getConfig().themeId));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("country", Locale.getDefault().getCountry());
        params.put("os", String.valueOf(Build.VERSION.SDK_INT));
        if (additional != null) params.putAll(additional);
        return params;
    }

    /**
     * A key that changes whenever the additional parameters change, so cached answers for other
     * parameters are not reused.
     */
    public static String buildKey(Map<String, String> additional) {
        if (additional == null) return "";
        return new TreeMap<>(additional).toString();
    }
}
