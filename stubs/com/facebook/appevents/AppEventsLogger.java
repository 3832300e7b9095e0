// Stand-in for the Facebook SDK's AppEventsLogger (see com.facebook.FacebookSdk): an analytics service, so the
// events go to the log and nothing is sent; user-property updates are answered as not sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static String userId;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void updateUserProperties(Bundle properties, GraphRequest.Callback callback) {
        Log.v(TAG, "user " + userId + " properties " + properties);
        if (callback != null) {
            callback.onCompleted(new GraphResponse(
                    FacebookSdk.isInitialized() ? "not sent (stand-in)" : "The SDK has not been initialized"));
        }
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.v(TAG, eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.v(TAG, eventName + " " + valueToSum + " " + parameters);
    }
}
