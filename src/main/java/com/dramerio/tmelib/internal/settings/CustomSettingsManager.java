package com.dramerio.tmelib.internal.settings;

import com.dramerio.tmelib.TmeResultCallback;

/**
 * The app's part of the remote settings.
 */
public class CustomSettingsManager {

    private static final CustomSettingsManager instance = new CustomSettingsManager();

    public static CustomSettingsManager getInstance() {
        return instance;
    }

    /** Asks the server again and hands back the app's settings (TmeCustomSettings). */
    public void callRemoteSettings(final TmeResultCallback callback) {
        SettingsManager.getInstance().fetchSettings(true, new TmeResultCallback<AppSettings>() {
            @Override
            public void onResult(AppSettings result) {
                if (callback != null) callback.onResult(result.getCustomSettings());
            }
        });
    }

    /** Hands back the app's settings with their fetch time (RemoteSettings), null if none could be loaded. */
    public void getRemoteSettings(final TmeResultCallback callback) {
        SettingsManager.getInstance().requestSettings(new TmeResultCallback<AppSettings>() {
            @Override
            public void onResult(AppSettings result) {
                if (callback == null) return;
                callback.onResult(result.isValid()
                        ? new RemoteSettings(result.getCustomSettings(), SettingsManager.getInstance().getLastFetchTime())
                        : null);
            }
        });
    }
}
