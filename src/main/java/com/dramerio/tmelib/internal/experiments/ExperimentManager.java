package com.dramerio.tmelib.internal.experiments;

import com.dramerio.tmelib.internal.settings.AppSettings;
import com.dramerio.tmelib.internal.settings.SettingsManager;
import com.dramerio.tmelib.TmeResultCallback;
import com.dramerio.tmelib.internal.storage.KeyValueStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote experiments: the variant of each experiment comes with the settings ("experiments":
 * name -> variant). Marking an experiment seen stores its variant under the experiment's name in
 * the KeyValueStore, where the flows it changes read it.
 */
public class ExperimentManager {

    private static ExperimentManager instance;

    private final Map<String, String> variants = new HashMap<>();

    private ExperimentManager() {
        SettingsManager.getInstance().requestSettings(new TmeResultCallback<AppSettings>() {
            @Override
            public void onResult(AppSettings result) {
                synchronized (variants) {
                    variants.putAll(result.experiments);
                }
            }
        });
    }

    public static synchronized ExperimentManager getInstance() {
        if (instance == null) instance = new ExperimentManager();
        return instance;
    }

    /** The user's variant of the experiment, or null when the settings name none. */
    public String getVariant(String experiment) {
        synchronized (variants) {
            // the settings may be loaded before the requested answer reaches this manager
            AppSettings loaded = SettingsManager.getInstance().getLoadedSettings();
            if (variants.isEmpty() && loaded != null) variants.putAll(loaded.experiments);
            return variants.get(experiment);
        }
    }

    public void markExperimentSeen(String experiment) {
        String variant = getVariant(experiment);
        if (variant != null) KeyValueStore.getInstance().putString(experiment, variant);
    }
}
