// Stand-in for the Facebook SDK core (facebook-core 4.40.0 is served, but with the app id the code passes, which
// is blank, its sdkInitialize throws, and it would send the app's events to Facebook's servers): it keeps
// the app id and the application context and contacts nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static String applicationId;
    private static Context applicationContext;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
