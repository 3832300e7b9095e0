package util.log;

import android.util.Log;

/**
 * The app's one logger: static debug, error and log calls written to logcat under one tag.
 */
public final class Logger {

    private static final String TAG = "Launcher";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(Throwable throwable) {
        Log.d(TAG, String.valueOf(throwable), throwable);
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
