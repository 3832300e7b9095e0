package com.android.launcher3.timmystudios.badger;

/**
 * A badge count could not be set.
 */
public class BadgeException extends Exception {

    public BadgeException(String message) {
        super(message);
    }

    public BadgeException(String message, Throwable cause) {
        super(message, cause);
    }
}
