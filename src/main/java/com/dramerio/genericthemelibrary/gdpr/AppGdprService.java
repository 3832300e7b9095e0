/*
 * Application class that forwards each app state change it receives to its own listener list,
 * remembering the latest state in lastState.
 */
package com.dramerio.genericthemelibrary.gdpr;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppGdprService extends GdprService implements AppStateListener, AppStateAware {

    private List<AppStateListener> listeners = new ArrayList<>();
    private AppState lastState;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onAppStateChanged(AppState newState) {
        notifyListeners(newState);
    }

    public void notifyListeners(AppState newState) {
        lastState = newState;
        for (AppStateListener listener : listeners){
            listener.onAppStateChanged(newState);
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex has to be installed before the base context is attached, so classes in
        // secondary dex files can load.
        android.support.multidex.MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
