/*
 * Locates the device in two independent ways. A static scan returns the most recent last-known fix
 * across the enabled providers. An instance instead requests one fresh update and passes it to its
 * listener. Results and errors go only to whatever listener is set at that moment, so the listener
 * must be set before start, and a null listener drops them. The single update is delivered on the
 * main looper, and the request is removed both by stop and when the fix arrives.
 */
package com.selteno.launcher.widgets.appnext;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the device position for the weather: the newest last-known fix, or one fresh fix from the
 * network or GPS provider reported to the listener.
 */
public class LocationFinder {

    /**
     * Callback for the instance path; a start either reports an error at once or waits for the
     * requested fix.
     */
    public interface LocationListener {
        void onLocationFound(Location location);

        void onError(String comment);
    }

    private LocationManager locationManager;
    private LocationListener listener;

    private final android.location.LocationListener updatesListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Unregisters before reporting, so a listener that calls start again from this
            // callback keeps its new request instead of having it removed afterwards.
            stop();
            // Read once into a local so the null check and the call see the same listener even if
            // setListener runs meanwhile.
            LocationListener current = listener;
            if (current != null) {
                current.onLocationFound(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * The newest fix any provider remembers, or null when there is none or no location permission.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked, and the fix with the largest getTime wins: a network
        // fix at 2000 beats a GPS fix at 1500.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // A missing permission on any provider abandons the whole search, even if an
                // earlier provider already gave a fix.
                return null;
            }
        }
        return best;
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (locationManager != null) {
            // Network is preferred when both providers are enabled; GPS is used only when network
            // is off.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        }
        if (provider == null) {
            reportError("no location provider enabled");
            return;
        }
        try {
            // One-shot request delivered on the main thread; the catch turns a missing location
            // permission into an error callback.
            locationManager.requestSingleUpdate(provider, updatesListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            reportError("location permission denied");
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(updatesListener);
        }
    }

    private void reportError(String comment) {
        LocationListener current = listener;
        if (current != null) {
            current.onError(comment);
        }
    }
}
