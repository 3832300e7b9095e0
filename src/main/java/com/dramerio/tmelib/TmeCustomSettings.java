package com.dramerio.tmelib;

/**
 * Base of the app's own part of the remote settings. The app subclasses it with its Gson fields
 * (set as TmeLib.Config.customSettingsClass); the settings manager fills it from the server's
 * answer and marks it valid. An instance that could not be loaded stays empty and not valid.
 */
public class TmeCustomSettings {

    private transient boolean valid;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
