/*
 * Exercises AppGdprService's decision on whether the user is under GDPR: from the SIM and network
 * countries, from lookups that miss their timeout, and from consent stored by an earlier start.
 * startService attaches each fresh service to the application, can hold its lock so lookups stall,
 * and records each result as "region/agreed", marked when it arrives off the main thread. The
 * @Before step first waits for the application's own decision, then clears it.
 */
package com.dramerio.genericthemelibrary.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The GDPR region and consent state that the Application (AppGdprService) decides at its start. */
@RunWith(RobolectricTestRunner.class)
public class GdprRegionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
    private final List<String> heard = new ArrayList<>();

    @Before
    public void forgetTheAppsOwnDecision() throws InterruptedException {
        // Waits up to 400 rounds of 5 ms for the application's own result, so clearing does not
        // happen while that result is still being written.
        for (int i = 0; i < 400 && !prefs.contains("IS_UNDER_GDPR_BOOL"); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((GdprService) context).clearState();
    }

    /** A service as the app starts it: a fresh process reading the stored state. */
    private AppGdprService startService(boolean slowLookups) {
        AppGdprService service = new AppGdprService();
        service.attachBaseContext(context);
        // Holding the lock before onCreate stalls the country lookups, so the timeout path runs.
        if (slowLookups) service.lock.lock();
        service.onCreate();
        service.setResultListener(new GdprService.GdprResultListener() {
            @Override
            public void onResult(boolean isUnderGdpr, boolean hasAgreed) {
                // Records for example "true/false", with a suffix when the listener runs off the
                // main thread.
                heard.add(isUnderGdpr + "/" + hasAgreed + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }
        });
        return service;
    }

    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 400 && heard.isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void simAndNetworkCountriesDecideTheRegionOnTheMainThread() throws Exception {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("de");
        shadowOf(telephony).setNetworkCountryIso("fr");
        AppGdprService service = startService(false);
        awaitResult();

        // the country list is blanked, so every fetched country counts as under GDPR
        assertEquals("[true/false]", heard.toString());
        // Both country codes are stored as set on the telephony shadow.
        assertEquals("de", prefs.getString("SIM_COUNTRY", null));
        assertEquals("fr", prefs.getString("NETWORK_COUNTRY", null));
        assertEquals("true", prefs.getString("IS_UNDER_GDPR_BOOL", null));
        // TIMEOUT_BOOL stays notSet when the lookups finish in time.
        assertEquals("notSet", prefs.getString("TIMEOUT_BOOL", null));
        // only the start libraries run until the user agrees
        assertEquals(1, service.getState());
    }

    @Test
    public void lookupsThatMissTheTimeoutCountAsUnderGdpr() throws Exception {
        AppGdprService service = startService(true);
        // Moves the main looper 50 ms on while the lookups are blocked; the result is already in
        // heard right after unlock, with no further waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        service.lock.unlock();

        assertEquals("[true/false]", heard.toString());
        // No country was read, so SIM_COUNTRY stays notSet while TIMEOUT_BOOL gets some other
        // value.
        assertEquals("notSet", prefs.getString("SIM_COUNTRY", null));
        assertNotEquals("notSet", prefs.getString("TIMEOUT_BOOL", "notSet"));
        assertEquals("true", prefs.getString("IS_UNDER_GDPR_BOOL", null));
    }

    @Test
    public void theStoredStateDecidesTheNextStart() throws Exception {
        // awaitResult lets the first service's result arrive before the list is cleared.
        startService(false).markAgreed();
        awaitResult();
        heard.clear();

        AppGdprService next = startService(false);
        // A start with stored consent reports at once, so heard is checked without waiting.
        assertEquals("[true/true]", heard.toString());
        assertEquals(7, next.getState());

        // clearState drops the stored consent, so the third start decides again and reports not
        // agreed.
        next.clearState();
        heard.clear();
        startService(false);
        awaitResult();
        assertEquals("[true/false]", heard.toString());
    }
}
