/*
 * Tracks connectivity in static state. On each connectivity broadcast, the nested receiver reads
 * the active network and stores the result as lastStatus. Only when that result is connected does
 * it re-send an app-specific broadcast and call every registered listener. Listeners live in a
 * static list and stay registered until removeListener is called.
 */
package com.selteno.launcher.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.selteno.launcher.ApplicationManager;

import java.util.ArrayList;

import util.log.Logger;

/**
 * Monitors and notify the status of network connectivity.
 * Listener can be added to the get latest state.
 */
public class NetworkManager {
    /**
     * Built once when the class loads, from the application context, so that context must exist
     * before this class is first used.
     */
    public static final String connectivityAction = (ApplicationManager.getAppContext().getPackageName() + ".connectivity_changed");

    static NetworkStatus lastStatus;
    static ArrayList<NetworkStatusListener> listeners = new ArrayList<>();

    static public NetworkStatus getNetworkStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case falls through
        // to type 0.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // If network is connected or connecting
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            // Return type wifi
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return new NetworkStatus(1);
            }
            // Return type mobile
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // A connected network of any other type, such as ethernet, also reports type 0.
                return new NetworkStatus(2);
            }
        }

        // Return no connectivity
        return new NetworkStatus(0);
    }

    /**
     * Notify all registered listeners of network status change
     *
     * @param networkStatus
     */
    static public void notifyListeners(NetworkStatus networkStatus) {
        for (NetworkStatusListener networkStatusListener : listeners) {
            if (networkStatusListener != null) {
                networkStatusListener.onNetworkStatusChange(networkStatus);
            } else {
                listeners.remove(networkStatusListener);
            }
        }
    }

    static public void addListener(NetworkStatusListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    static public void removeListener(NetworkStatusListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    // Public classes +++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static class NetworkStatus {
        // 0 = no connectivity, 1 = wifi, 2 = mobile
        int type = 0;

        public NetworkStatus(int type) {
            this.type = type;
        }

        /**
         * Wifi and mobile both count as connected.
         */
        public boolean isConnected() {
            return type != 0;
        }
    }

    public static class NetworkStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkStatus state = getNetworkStatus(context);
            // A change to no connectivity is stored in lastStatus but is neither broadcast nor
            // passed to listeners.
            boolean sendBroadcast = state.isConnected();

            Bundle extras = intent.getExtras();
            if (extras != null) {
                Logger.debug("EXTRAS * EXTRA_NO_CONNECTIVITY " + extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY));
            }

            Logger.debug("NETWORK CHANGED * action = " + intent.getAction());
            Logger.debug("SEND BROADCAST = " + sendBroadcast);

            lastStatus = state;

            if (sendBroadcast) {
                // The broadcast carries only the action and no status extras.
                context.sendBroadcast(new Intent(connectivityAction));
                notifyListeners(state);
            }
        }
    }

    public interface NetworkStatusListener {
        void onNetworkStatusChange(NetworkStatus state);
    }
}
