/*
 * Checks under Robolectric how NetworkManager reacts to connectivity broadcasts. The helper sets
 * the shadow ConnectivityManager's active network, sends CONNECTIVITY_ACTION and runs the main
 * looper. A listener registered with NetworkManager records each status type it hears. The test
 * expects listeners to hear wifi and mobile but not the loss, which only moves lastStatus.
 */
package com.selteno.launcher.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest {

    /**
     * Status types in the order the listener heard them; read back through toString() in the first
     * assertion.
     */
    private final List<Integer> heard = new ArrayList<>();

    private void connectivityChanges(Context context, NetworkInfo active) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(active);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the main looper delivers the broadcast and any work it posts before the next
        // change is made, so the three changes are handled in order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo connected(int type) {
        // A connected, available network of the given type with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void listenersHearWifiAndMobileButNotTheLossOfConnectivity() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkManager.NetworkStatusListener listener = new NetworkManager.NetworkStatusListener() {
            @Override
            public void onNetworkStatusChange(NetworkManager.NetworkStatus state) {
                heard.add(state.type);
            }
        };
        NetworkManager.addListener(listener);
        try {
            connectivityChanges(context, connected(ConnectivityManager.TYPE_WIFI));
            connectivityChanges(context, connected(ConnectivityManager.TYPE_MOBILE));
            connectivityChanges(context, null);

            // These are NetworkManager's own codes, not the ConnectivityManager constants
            // (TYPE_MOBILE is 0, TYPE_WIFI is 1). Wifi was heard as 1, mobile as 2, and the loss
            // made no listener call.
            assertEquals("[1, 2]", heard.toString());
            assertEquals(0, NetworkManager.lastStatus.type);
            // Of the three changes, only two made NetworkManager send its own connectivityAction,
            // matching the two the listener heard.
            assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(i -> NetworkManager.connectivityAction.equals(i.getAction())).count());
        } finally {
            // Done in finally so that a failed assertion does not leave the listener registered
            // with NetworkManager.
            NetworkManager.removeListener(listener);
        }
    }
}
