// Stand-in for tmelib's EventLogger (the maker's analytics SDK, not served): hands each event on to the
// KinesisEventLogger stand-in.
package com.dramerio.tmelib.internal.analytics;

import com.dramerio.tmelib.internal.kinesis.KinesisEventLogger;

import java.util.Map;

public class EventLogger {

    public static void logEvent(String stream, String event, Map<String, String> params) {
        KinesisEventLogger.log(stream, event, params);
    }
}
