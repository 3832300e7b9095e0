/*
 * Keeps a cached weather response for the launcher widgets. refreshWeather chooses a location: a
 * fresh lookup when the last known fix is missing or at least two hours old, otherwise that fix if
 * it lies more than 5000 m from the last saved position. fetchWeather then posts the coordinates
 * to a weather endpoint on a background thread at most once every two hours, stores the response
 * and position in SmartPreferences and refreshes the widgets on the UI thread. parseWeather turns
 * a stored JSON response into WeatherData, and class-level locking keeps fetches, saves and reads
 * from overlapping.
 */
package com.selteno.launcher.widgets.appnext;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WeatherManager {

    private static WeatherManager instance;

    private Context appContext;
    private LocationFinder locationFinder;

    /**
     * Private constructor
     */
    private WeatherManager(Context context) {
        // Only the application context is kept, so the singleton doesn't hold on to an activity
        // passed by the caller.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Singleton access
     *
     * @return - get the singleton instance of the weather manager
     */
    public static WeatherManager getInstance(Context context) {
        if (null == instance) {
            instance = new WeatherManager(context);
        }
        return instance;
    }

    /**
     * Refresh weather
     */
    public void refreshWeather() {
        try {

            Location lastKnownLocation = LocationFinder.getLastKnownLocation(appContext);

            // 2 * 60 * 60 * 1000 is 7,200,000 ms, two hours: a fix taken three hours ago, or no
            // fix at all, starts a fresh location lookup instead of using the cached one.
            if (lastKnownLocation == null || System.currentTimeMillis() - lastKnownLocation.getTime() >= 2 * 60 * 60 * 1000) {

                locationFinder = new LocationFinder();
                locationFinder.setListener(new LocationFinder.LocationListener() {


                    @Override
                    public void onLocationFound(Location location) {
                        fetchWeather(location);
                    }

                    @Override
                    public void onError(String comment) {
                        // On error the finder is released at once; on success it is released after
                        // the background fetch finishes.
                        releaseLocationFinder();
                    }


                });

                locationFinder.start(appContext);
            } else {
                // Check if we moved far enough from the last saved position
                if (hasMovedSignificantly(5000, lastKnownLocation)) {
                    fetchWeather(lastKnownLocation);
                }
            }

        } catch (Throwable e) {
            ErrorReporter.logError(e);
        }
    }


    private boolean hasMovedSignificantly(int meters, Location lastKnownLocation) {
        //user has moved ?
        float[] results = new float[3];
        // Compares against the position saved by the last successful fetch; before any save both
        // strings default to "0", so the distance is measured from latitude 0, longitude 0.
        Location.distanceBetween(Double.parseDouble(SmartPreferences.getInstance(this.appContext).getString("lat", "0")), Double.parseDouble(SmartPreferences.getInstance(this.appContext).getString("long", "0")), lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), results);

        float moveDiff = Math.abs(results[0]);

        // results[0] is the distance in metres; exactly 5000 m counts as not moved.
        return moveDiff > meters;
    }

    private void fetchWeather(final Location location) {
        BackgroundTasks.getInstance()
                .runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        // Locks the same monitor as saveWeatherResponse and
                        // getSavedWeatherResponse, so fetches run one at a time and don't overlap
                        // with saving or reading the stored response.
                        synchronized (WeatherManager.class) {

                            long lastRunning = SmartPreferences.getInstance(appContext).getLong("WEATHER_LAST_RUNNING", 0L);
                            // The timestamp is written before the request, so a request that
                            // returns nothing still blocks further fetches for two hours; a stored
                            // 0 means it has never run.
                            if (lastRunning == 0 || System.currentTimeMillis() - lastRunning > 2 * 60 * 60 * 1000) {

                                SmartPreferences.getInstance(appContext).putLong("WEATHER_LAST_RUNNING", System.currentTimeMillis());

                                // now request the weather
                                String weatherResponse = requestWeather(location);
                                if (!TextUtils.isEmpty(weatherResponse)) {
                                    // save the last position
                                    SmartPreferences.getInstance(appContext).putString("lat", String.valueOf(location.getLatitude()));
                                    SmartPreferences.getInstance(appContext).putString("long", String.valueOf(location.getLongitude()));

                                    // Re-enters the monitor already held here; Java locks are
                                    // reentrant, so this doesn't block.
                                    saveWeatherResponse(weatherResponse);

                                    // WidgetRefresher.refresh runs on the UI thread, and its
                                    // failures are logged rather than thrown.
                                    BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                WidgetRefresher.refresh(appContext);
                                            } catch (Throwable e) {
                                                ErrorReporter.logError(e);
                                            }
                                        }
                                    });

                                }
                            }
                        }
                        releaseLocationFinder();
                    }
                });
    }

    public void saveWeatherResponse(String weatherResponse) {
        synchronized (WeatherManager.class) {
            // An empty or null response never overwrites the stored one.
            if (!TextUtils.isEmpty(weatherResponse)) {
                SmartPreferences.getInstance(this.appContext).putString("WEATHER_RESPONSE", weatherResponse);
            }
        }
    }

    public String getSavedWeatherResponse() {
        synchronized (WeatherManager.class) {
            return SmartPreferences.getInstance(this.appContext).getString("WEATHER_RESPONSE", null);
        }
    }

    private void releaseLocationFinder() {
        if (this.locationFinder != null) {
            this.locationFinder.setListener(null);
            this.locationFinder.stop();
        }
    }

    private String requestWeather(Location location) {
        try {

            // When offline, returns null without a request; fetchWeather treats null like an empty
            // reply.
            if (!NetworkChecker.isConnected(appContext)) {
                return null;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("lat", "" + location.getLatitude());
            params.put("lon", "" + location.getLongitude());
            // getISO3Language gives a three-letter code such as "eng"; it can throw
            // MissingResourceException, which the catch below logs.
            params.put("lang", Locale.getDefault().getISO3Language());
            params.put("callback", "");

            // A system property can replace the endpoint; otherwise the built-in URL is used.
            String weatherUrl = System.getProperty("global.appnext.com", "https://global.appnext.com/AdminService.asmx/GetWeather");

            return postForm(weatherUrl, params);

        } catch (Throwable e) {
            ErrorReporter.logError(e);
            e.printStackTrace();
        }

        return null;
    }


    private String postForm(String surl, HashMap<String, String> params) throws IOException {
        URL url = new URL(surl);
        // instrument wraps the connection so Firebase Performance Monitoring records the request.
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        try {
            // Connect and read timeouts are 8 s each; a timeout throws an IOException that
            // requestWeather catches and logs, returning null.
            conn.setReadTimeout(8000 /* milliseconds */);
            conn.setConnectTimeout(8000 /* milliseconds */);
            conn.setDoInput(true);


            // requestWeather always passes a map, so the request is always a form POST here.
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(encodeForm(params));
                writer.flush();
                writer.close();
                os.close();
            }

            int responseCode = conn.getResponseCode();

            // Any status other than 200 throws HttpRetryException with the server's message and
            // code, which requestWeather turns into a logged null result.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                String responseMessage = conn.getResponseMessage();
                throw new HttpRetryException(responseMessage, responseCode);
            }

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String inputLine;

            // readLine drops line breaks, so a multi-line body is joined into one line; the stream
            // is decoded with the platform default charset.
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);

            in.close();

            return response.toString();

        } finally {
            conn.disconnect();
        }
    }

    private String encodeForm(HashMap<String, String> data) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        // HashMap iteration order is unspecified, so the fields can appear in any order: lat 51.5
        // and lon -0.12 become "lat=51.5&lon=-0.12" or the reverse.
        for (Map.Entry<String, String> p : data.entrySet()) {
            try {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }

                sb.append(URLEncoder.encode(p.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));

            } catch (UnsupportedEncodingException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Reads main.temp, name, sys.country and the first weather entry's description and icon; a
     * missing key or malformed JSON leads to a logged error and a null return. getInt truncates,
     * so a temp of 21.7 gives 21.
     */
    public static WeatherData parseWeather(String responseAsStr, Context context) {
        try {
            JSONObject obj = new JSONObject(responseAsStr);

            int temp = obj.getJSONObject("main").getInt("temp");

            String place = obj.getString("name");
            String country = obj.getJSONObject("sys").getString("country");
            String description = (((JSONObject) obj.getJSONArray("weather").get(0)).getString("description"));
            String icon = (((JSONObject) obj.getJSONArray("weather").get(0)).getString("icon"));

            if (null != country && !TextUtils.isEmpty(country)) {
                if (country.equals("US")) {

                    // Writes back the current tempSign, defaulting to "f": a US report stores "f"
                    // only when no sign was saved, and leaves an existing choice as it is.
                    SmartPreferences.getInstance(context).putString("tempSign", SmartPreferences.getInstance(context).getString("tempSign", "f"));

                }
            }
            return new WeatherData(temp, country, place, description, icon);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.logError(e);

            return null;
        }
    }
}
