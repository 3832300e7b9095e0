// Stand-in for tmelib's Kinesis event logger (the maker's analytics SDK, not served): an analytics service,
// so events are written to the log and nothing is sent to AWS.
package com.dramerio.tmelib.internal.kinesis;

import android.app.Application;
import android.util.Log;

import com.amazonaws.regions.Regions;

import org.json.JSONObject;

import java.util.Map;

public class KinesisEventLogger {

    private static final String TAG = "KinesisEventLogger";

    public static void init(Application application, String identityPoolId, Regions region) {
        Log.v(TAG, "init " + region.getName());
    }

    public static void log(String stream, String event, Map<String, String> params) {
        Log.v(TAG, stream + " " + event + " " + params);
    }

    public static void log(String stream, JSONObject event) {
        Log.v(TAG, stream + " " + event);
    }
}
