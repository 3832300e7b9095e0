package com.dramerio.tmelib.internal.settings;

import com.dramerio.tmelib.TmeCustomSettings;

/**
 * The app's settings as last received from the server, with the time they were fetched.
 */
public class RemoteSettings {
    public final TmeCustomSettings settings;
    public final long fetchTime;

    public RemoteSettings(TmeCustomSettings settings, long fetchTime) {
        this.settings = settings;
        this.fetchTime = fetchTime;
    }
}
