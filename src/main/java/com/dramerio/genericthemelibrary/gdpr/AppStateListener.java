/*
 * Callback that receives each app visibility change as an AppState.
 */
package com.dramerio.genericthemelibrary.gdpr;

public interface AppStateListener {
    void onAppStateChanged(AppStateAware.AppState newState);
}
