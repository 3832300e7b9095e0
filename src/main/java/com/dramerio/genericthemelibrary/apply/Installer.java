package com.dramerio.genericthemelibrary.apply;

import com.dramerio.genericthemelibrary.listeners.ActivationListener;

/**
 * Brings the selected target to the state where the theme can be used: asks the user to make it
 * the default app and reports when that happened.
 */
public interface Installer {
    void setActivationListener(ActivationListener listener);

    void requestActivation();
}
