/*
 * Sends a throwable to Crashlytics as a logged non-fatal exception; nothing thrown by that call
 * reaches the caller.
 */
package com.selteno.launcher.widgets.appnext;

public class ErrorReporter {

    public static void logError(Throwable e) {
        try {
            com.crashlytics.android.Crashlytics.logException(e);
        } catch (Throwable e2) {
            // reporting failures are ignored
        }
    }


}
