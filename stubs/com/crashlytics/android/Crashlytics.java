// Stand-in for Crashlytics (not served by the Maven registry): a crash-report service, so reported
// exceptions only go to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
