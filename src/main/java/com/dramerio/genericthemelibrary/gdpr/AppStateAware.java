/*
 * Holder for the two app visibility states, background and foreground.
 */
package com.dramerio.genericthemelibrary.gdpr;

public interface AppStateAware {
    enum AppState {
        BACKGROUND,
        FOREGROUND
    }
}
