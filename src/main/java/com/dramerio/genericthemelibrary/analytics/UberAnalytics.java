/*
 * Fans analytics events out to up to three SDKs chosen by a bitmask: 1 Firebase, 2 Kinesis, 4
 * Facebook. One shared instance holds the SDK handles and initFlags, the mask of SDKs already
 * started. init starts only SDKs missing from that mask, and every log method sends only to SDKs
 * whose bit is set in both the caller's flags and initFlags. The theme, package and action helpers
 * build a parameter Bundle and hand it to logEvent. logJsonEvent maps a JSON event onto a fixed
 * Bundle for Firebase and Facebook and passes the raw JSON to Kinesis. Logging failures are caught
 * and written to the Android log rather than thrown.
 */
package com.dramerio.genericthemelibrary.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.regions.Regions;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dramerio.genericthemelibrary.R;
import com.dramerio.genericthemelibrary.gdpr.GdprUtils;
import com.dramerio.tmelib.internal.kinesis.KinesisEventLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Provides an interface to selectively init the SDKs that perform analytical data collection
 * and logging, and to send events to them.
 * <p>
 * Flags: 1 = Firebase, 2 = Kinesis, 4 = Facebook.
 * An event only goes to an SDK whose flag is both requested and already initialized.
 */
public class UberAnalytics {

    public static UberAnalytics getInstance() {
        return instance;
    }

    /**
     * Created eagerly with the class, so getInstance returns the same non-null object even before
     * init.
     */
    private static final UberAnalytics instance = new UberAnalytics();
    private UberAnalytics() {
    }
    protected FirebaseAnalytics firebaseAnalytics;
    protected AppEventsLogger facebookLogger;
    /**
     * Bits of the SDKs started so far; it is only ever ORed into, so a later init does not start
     * an SDK again.
     */
    protected int initFlags;

    /**
     * Returns at once when every requested bit is already in initFlags; otherwise starts just the
     * missing SDKs. Example: initFlags 1 and flags 3 give 1 & 3 = 1, not 3, so Firebase is
     * skipped, Kinesis is started and initFlags becomes 3.
     */
    public void init(Application application, final int flags) {
        if((initFlags & flags) == flags){
            // NOOP
            return;
        }

        boolean useFirebase    = (flags & 1) != 0;
        boolean useKinesis     = (flags & 2) != 0;
        boolean useFacebook    = (flags & 4) != 0;

        if(useFirebase && (initFlags & 1) == 0){
            firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        }

        // Kinesis takes its Cognito id from the app's string resources and is fixed to the US East
        // 1 region.
        if(useKinesis && (initFlags & 2) == 0){
            KinesisEventLogger.init(application,
                    application.getString(R.string.aws_cognito_id),
                    Regions.US_EAST_1);
        }

        if(useFacebook && (initFlags & 4) == 0){
            FacebookSdk.setApplicationId("");
            FacebookSdk.sdkInitialize(application);
            facebookLogger = AppEventsLogger.newLogger(application);
            // The Facebook user id is a random UUID kept in preferences, so it stays the same
            // across launches.
            AppEventsLogger.setUserID(getOrCreateUuid(application));
        }

        String initStr = "Init";
        if(useFirebase) initStr += " FIREBASE";
        if(useKinesis) initStr += " KINESIS";
        if(useFacebook) initStr += " FACEBOOK";
        Log.v("UberAnalytics", "Init" + initStr);
        // Recorded only after the handles above were assigned, so a set Firebase or Facebook bit
        // means its handle is ready for the log methods.
        initFlags |= flags;
    }

    /**
     * Sends the Bundle to Facebook as user properties; the Graph response is only written to the
     * debug log.
     */
    public void setFacebookUserProperties(Bundle params) {
        AppEventsLogger.updateUserProperties(params, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse s) {
                Log.d("FacebookUserProperties", s.toString());
            }
        });
    }

    /**
     * Sends the event to Facebook, Firebase and Kinesis, as far as the given and the initialized flags allow.
     *
     * @param eventName String event type
     * @param params Bundle containing key-value pairs.
     * @param value Optional value, only passed to Facebook
     */
    public void logEvent(final int flags,
                         final String eventName,
                         final Bundle params,
                         final Double value) {
        // Each SDK check masks initFlags, flags and one bit together. Example: initFlags 3 and
        // flags 7 give 3 & 7 & 4 = 0, so Facebook is skipped while Firebase and Kinesis receive
        // the event.
        try {
            // A null params becomes an empty Bundle, so every SDK gets a non-null Bundle.
            Bundle myBundle = params == null ? new Bundle() : params;
            if ((initFlags & flags & 4) != 0) {
                // Only Facebook takes the numeric value; Firebase and Kinesis ignore it.
                if (value != null){
                    facebookLogger.logEvent(eventName, value, myBundle);
                }else {
                    facebookLogger.logEvent(eventName, myBundle);
                }
            }

            if ((initFlags & flags & 1) != 0) {
                // Firebase gets the sanitized name, while Facebook and Kinesis get eventName
                // unchanged.
                firebaseAnalytics.logEvent(sanitizeEventName(eventName), myBundle);
            }
            if ((initFlags & flags & 2) != 0) {
                // Kinesis receives the params flattened to strings under the stream name
                // tme-user-events.
                KinesisEventLogger.log("tme-user-events", eventName, bundleToMap(myBundle));
            }

        }catch(Throwable e) {
            Log.e("UberAnalytics", e.toString() + "\n" + Log.getStackTraceString(e));
        }
    }

    public void logJsonEvent(final int flags,
                         final JSONObject jsonObject) {
        try {
            // Mask 5 is Firebase or Facebook; the Bundle is built only when one of them will get
            // it, since Kinesis takes the raw JSON below.
            if ((initFlags & flags & 5) != 0) {
                String type = "notSet";
                String placementId = "notSet";
                String action = "notSet";
                String ltime = "notSet";
                String provider = "notSet";

                // Each field read has its own catch, so a missing or non-string value leaves that
                // field as notSet instead of dropping the event. Values go through
                // GdprUtils.normalize, which turns null into "null" and an empty string into
                // "empty".
                try{
                    type = GdprUtils.normalize(jsonObject.getString("name"));
                } catch (Throwable e){}

                try{
                    JSONObject attributes = jsonObject.getJSONObject("attributes");
                    if(attributes != null){
                        try{
                            ltime = GdprUtils.normalize(attributes.getString("l_time"));
                        } catch (Throwable e){}

                        try{
                            placementId = GdprUtils.normalize(attributes.getString("placementId"));
                        } catch (Throwable e){}

                        try{
                            action = GdprUtils.normalize(attributes.getString("action"));
                        } catch (Throwable e){}

                        // Unlike the reads above, a failure here is caught by the enclosing catch.
                        // provider then stays notSet, and the other attributes were already read.
                        provider = GdprUtils.normalize(attributes.getString("provider"));
                    }
                } catch (Throwable e){}


                Bundle bundle = new Bundle();
                bundle.putString("l_time", ltime);
                bundle.putString("provider", provider);
                bundle.putString("placementId", placementId);
                bundle.putString("action", action);

                // type is the event name, or notSet if the JSON had no name.
                if ((initFlags & flags & 4) != 0) {
                    facebookLogger.logEvent(type, bundle);
                }

                if ((initFlags & flags & 1) != 0) {
                    firebaseAnalytics.logEvent(sanitizeEventName(type), bundle);
                }
            }

            // Outside the mask-5 block, so Kinesis still gets the JSON when neither Firebase nor
            // Facebook is selected.
            if ((initFlags & flags & 2) != 0) {
                KinesisEventLogger.log("tme-user-events", jsonObject);
            }

        }catch(Throwable e) {
            Log.e("UberAnalytics", e.toString() + "\n" + Log.getStackTraceString(e));
        }
    }

    public void logThemeEvent(final int flags,
                              final String eventName,
                              final String src,
                              final int themeId,
                              final String preview,
                              final int listPosition){
        // A zero mask cannot reach any SDK, so the Bundle is not built.
        if(flags == 0){
            return;
        }

        try {
            Bundle params = new Bundle();
            // Numbers are stored as strings, so every SDK and bundleToMap see the same text.
            params.putString("themeId", Integer.toString(themeId));
            params.putString("Preview", preview);
            params.putString("position", Integer.toString(listPosition));
            params.putString("Source", src);
            logEvent(flags, eventName, params, null);
        } catch(Throwable e) {
            Log.e("UberAnalytics", e.toString() + "\n" + Log.getStackTraceString(e));
        }
    }

    public void logPackageEvent(final int flags,
                                final String eventName,
                                final String src,
                                final String pkg,
                                final String preview,
                                final int listPosition){
        if(flags == 0){
            return;
        }

        try {
            Bundle params = new Bundle();
            params.putString("pkg", pkg);
            params.putString("Preview", preview);
            params.putString("position", Integer.toString(listPosition));
            params.putString("Source", src);
            logEvent(flags, eventName, params, null);
        } catch(Throwable e) {
            Log.e("UberAnalytics", e.toString() + "\n" + Log.getStackTraceString(e));
        }
    }


    public void logActionEvent(
            String eventName,
            String action,
            String label) {
        try {
            Bundle params = new Bundle();
            params.putString("Action", action);
            params.putString("Label", label);
            // 7 selects all three SDKs; each still needs its bit in initFlags.
            logEvent(7, eventName, params, null);
        } catch(Throwable e) {
            Log.e("UberAnalytics", e.toString() + "\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Flattens a Bundle with toString on each value. A null value becomes the text null, and a
     * null Bundle gives an empty map.
     */
    protected Map<String, String> bundleToMap(Bundle b){
        Map<String, String> map = new HashMap<>();
        if(b != null) {
            for (String key : b.keySet()) {
                Object o = b.get(key);
                map.put(key, o != null ? o.toString() : "null");
            }
        }
        return map;
    }


    /**
     * Reads the id from the uberAnalytics preferences. When it is missing or empty, it stores a
     * new random UUID with apply, which writes asynchronously. Returns null if the preferences
     * fail.
     */
    protected static String getOrCreateUuid(Context context){
        try {
            final SharedPreferences pref = context.getSharedPreferences("uberAnalytics", Context.MODE_PRIVATE);
            String uuid = pref.getString("uuid", "");
            if(TextUtils.isEmpty(uuid)){
                uuid = UUID.randomUUID().toString();
                pref.edit().putString("uuid", uuid).apply();
            }
            return uuid;
        } catch (Throwable e){
            Log.e("UberAnalytics", e.toString() + "\n" + Log.getStackTraceString(e));
        }
        return null;
    }


    protected String sanitizeEventName(String name){
        // Hyphens and spaces become underscores, e.g. "gdpr-agree hash" becomes "gdpr_agree_hash";
        // a null or empty name becomes the text null.
        return !TextUtils.isEmpty(name) ? name.replace("-","_").replace(" ", "_") : "null";
    }

}
