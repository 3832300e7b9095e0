package com.dramerio.genericthemelibrary.listeners;

/**
 * Told when the target app has become the default app.
 */
public interface ActivationListener {
    boolean onActivate();
}
