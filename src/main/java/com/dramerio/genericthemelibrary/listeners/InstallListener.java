package com.dramerio.genericthemelibrary.listeners;

/**
 * Told when the awaited package has been installed.
 */
public interface InstallListener {
    void onInstalled(String packageName);
}
