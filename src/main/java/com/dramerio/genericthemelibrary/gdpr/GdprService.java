/*
 * Decides once per install whether the user is treated as under GDPR, then gates a library-init
 * mask on that answer and reports consent events through UberAnalytics. On first launch, two
 * CountryFetcher threads look up the SIM and network country while a 50 ms main-thread timer runs.
 * Whichever of "both lookups done" or "timer fired" reaches processResult first fixes isUnderGdpr,
 * and later calls return early. The fields are strings that use "notSet" for unknown; they are
 * saved to and reloaded from shared preferences, so later launches skip the lookup. One
 * ReentrantLock is taken by onFetched, processResult and setResultListener, which run on different
 * threads.
 */
package com.dramerio.genericthemelibrary.gdpr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.tmelib.UserHashProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

public class GdprService extends android.support.multidex.MultiDexApplication implements CountryFetcher.CountryListener {

    /**
     * Names for the two fetcher threads and labels in the log. The position matches the index each
     * fetcher passes to onFetched: 0 for SIM, 1 for network.
     */
    protected final static transient String[] lookupIds = {
            "ID_SIM",
            "ID_NETWORK"
    };

    /**
     * Country codes checked against the fetched ones; a fetched code missing here marks the user as under GDPR
     */
    protected final static transient String[] gdprCountries = {"", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", ""};

    /**
     * Bitmask of the flags passed to initLibs so far; it is only ever ORed into.
     */
    protected int state;
    protected ReentrantLock lock = new ReentrantLock();

    /**
     * Set when the lookups start; onFetched and the timeout measure elapsed milliseconds from it.
     */
    protected long startTime;

    /**
     * "notSet" until processResult decides, then "true" or "false"; the early returns in this
     * class test it.
     */
    protected String isUnderGdpr    = "notSet";
    protected String simCountry     = "notSet";
    protected String simCountryTime = "notSet";
    protected String networkCountry = "notSet";
    protected String networkCountryTime = "notSet";

    protected String agreedTime = "notSet";
    /**
     * Holds the elapsed milliseconds as text when the timeout made the decision, and notSet
     * otherwise.
     */
    protected String timedOut = "notSet";

    protected GdprResultListener callback;

    public interface GdprResultListener {
        /**
         * hasAgreed is true once agreedTime holds a timestamp.
         */
        void onResult(boolean isUnderGdpr, boolean hasAgreed);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Flag 1 is recorded on every launch, before the GDPR state is known.
        initLibs(1);
        // Load persisted state
        loadState();
        if (GdprUtils.isSet(isUnderGdpr)) {
            // Under GDPR, main libs only once the user agreed
            if (GdprUtils.isTrue(isUnderGdpr)) {
                if (GdprUtils.isSet(agreedTime)) {
                    initLibs(7);
                }
            } else {
                // Not GDPR flagged, init main libs
                initLibs(7);
            }
        } else {
            // Not determined yet, fetch the countries
            fetchCountries();
        }
    }

    protected void fetchCountries() {
        Log.v("GDPRTAG", "Starting the race");
        startTime = System.currentTimeMillis();
        // Both lookups share one TelephonyManager. A lookup that throws still reaches onFetched,
        // with null data.
        final TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        final CountryFetcher telManFetcherSim = new CountryFetcher(
                0,
                new CountryFetcher.CountrySource() {
                    @Override
                    public String getCountry(int index) {
                        return telMan.getSimCountryIso();
                    }
                },
                this,
                lookupIds[0]);
        telManFetcherSim.start();

        final CountryFetcher telManFetcherNetwork = new CountryFetcher(
                1,
                new CountryFetcher.CountrySource() {
                    @Override
                    public String getCountry(int index) {
                        return telMan.getNetworkCountryIso();
                    }
                },
                this,
                lookupIds[1]);
        telManFetcherNetwork.start();


        // All threads get 50ms to fill this string.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v("GDPRTAG", "timeout");
                // If both lookups already posted a decision, this call finds isUnderGdpr set and
                // returns. Otherwise it decides with whatever countries have arrived.
                processResult(true);
            }
        }, 50);
    }

    // Only one listener is kept, a new one replaces the old
    public void setResultListener(GdprResultListener listener) {
        // If the decision is already made, the listener is called at once, on the caller's thread
        // and while the lock is held. Otherwise processResult calls it later, on the main thread.
        lock.lock();
        try {
            if (GdprUtils.isSet(isUnderGdpr)) {
                listener.onResult(
                        GdprUtils.isTrue(isUnderGdpr),
                        GdprUtils.isSet(agreedTime));
            }
            this.callback = listener;
        } finally {
            lock.unlock();
        }
    }

    public void clearResultListener() {
        // Takes no lock, unlike setResultListener.
        this.callback = null;
    }

    /**
     * Logs the requested library init flags (1 = start, 2 = minimal, 4 = extra) and adds them to
     * the state, so getState() is 7 once every library was started.
     * @param flag
     */
    public void initLibs(final int flag) {
        // Only logs the flag names and ORs them into state; no library is started here. Example:
        // initLibs(1) at launch, then initLibs(7), leaves state 7, and the log lists start, extra,
        // then minimal.
        String out = "";
        if ((flag & 1) != 0) {
            out += " LIBS_START";
        }

        if ((flag & 4) != 0) {
            out += " LIBS_EXTRA";
        }

        if ((flag & 2) != 0) {
            out += " LIBS_MINIMAL";
        }


        Log.v("GDPRTAG", "initLibs (" + out + ")");
        state |= flag;
    }

    public int getState() {
        return state;
    }

    public void reportAgreement() {
        try {
            final Bundle bundle = new Bundle();
            // agreedTime is copied now, so markAgreed must run first for the event to carry the
            // timestamp.
            bundle.putString("time", agreedTime);

            // A result still pending also goes on to the listener the app set.
            final GdprResultListener appListener = GdprUtils.isSet(isUnderGdpr) ? null : callback;
            setResultListener(new GdprResultListener() {
                @Override
                public void onResult(boolean isUnderGdpr, boolean hasAgreed) {
                    try {
                        bundle.putString("", GdprUtils.formatBool(isUnderGdpr));
                        UberAnalytics.getInstance().logEvent(7, "", bundle, null);
                    } catch (Throwable e) {
                    }
                    if (appListener != null) {
                        appListener.onResult(isUnderGdpr, hasAgreed);
                    }
                }
            });


            // Requests a user hash asynchronously. The hash event reads agreedTime when the hash
            // arrives and is sent only for a non-empty hash.
            UserHashProvider.getInstance(this).requestHash(new UserHashProvider.HashListener() {
                @Override
                public void onHash(String hash) {
                    try {
                        if (!TextUtils.isEmpty(hash)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("time", agreedTime);
                            bundle.putString("hash", hash);
                            UberAnalytics.getInstance().logEvent(7, "gdpr-agree-hash", bundle, null);
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    public void reportDelete(final String error) {
        try {


            final Bundle bundle = new Bundle();
            // The error key is added only for a non-empty message, so a null or empty error sends
            // an empty Bundle.
            if (!TextUtils.isEmpty(error))
                bundle.putString("error", error);

            UberAnalytics.getInstance().logEvent(7, "gdpr-delete", bundle, null);
        } catch (Throwable e) {
        }
    }

    public void reportWithdraw() {
        try {
            final Bundle bundle = new Bundle();
            UberAnalytics.getInstance().logEvent(7, "gdpr-withdraw", bundle, null);
        } catch (Throwable e) {
        }
    }

    public void reportDownload(String error) {
        try {
            final Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(error))
                bundle.putString("error", error);

            UberAnalytics.getInstance().logEvent(7, "gdpr-download", bundle, null);
        } catch (Throwable e) {
        }
    }

    public void markAgreed() {
        // Persists all fields, not just agreedTime, and does not change the library mask.
        agreedTime = currentTimestamp();
        saveState();
    }

    @Override
    public void onFetched(int index, String data) {
        // Elapsed time since fetchCountries started, saved as this source's lookup time.
        long time = System.currentTimeMillis() - this.startTime;
        Log.v("GDPRTAG", lookupIds[index] + " '" + data + "" + time + "");
        lock.lock();

        try {
            // Results arriving after the decision are dropped, such as a lookup slower than the 50
            // ms timeout.
            if (GdprUtils.isSet(isUnderGdpr)) {
                // Already processed
                return;
            }


            switch (index) {
                case 0: {
                    // normalize stores null as "null" and an empty code as "empty", so isSet turns
                    // true even for a failed lookup and the check below can fire.
                    simCountry = GdprUtils.normalize(data);
                    simCountryTime = GdprUtils.formatLong(time);
                    break;
                }
                case 1: {
                    networkCountry = GdprUtils.normalize(data);
                    networkCountryTime = GdprUtils.formatLong(time);
                    break;
                }
            }

            // Fires only when both sources have reported; a single report leaves the decision to
            // the timeout.
            if (GdprUtils.isSet(simCountry) && GdprUtils.isSet(networkCountry)) {
                // fetchers run on their own threads: the result, and so the listener, goes on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        processResult(false);
                    }
                });
            }
        } finally {
            lock.unlock();
        }
    }

    protected void processResult(boolean timeout) {
        lock.lock();
        // This early return unlocks by hand, because the finally below only covers the code after
        // it.
        if (GdprUtils.isSet(isUnderGdpr)) {
            // ALREADY PROCESSED
            lock.unlock();
            return;
        }

        if (timeout) {
            timedOut = GdprUtils.formatLong(System.currentTimeMillis() - startTime);
        }

        Log.v("GDPRTAG", "processResult");
        try {

            int fetched = 0;
            String[] countries = new String[2];
            // hasValue skips the notSet, null and empty markers, and each usable code is
            // lowercased before comparison. Example: SIM "empty" and network notSet at timeout
            // give fetched 0, so the user is marked under GDPR.
            if (GdprUtils.hasValue(simCountry)) {
                countries[fetched++] = simCountry.toLowerCase();
            }

            if (GdprUtils.hasValue(networkCountry)) {
                countries[fetched++] = networkCountry.toLowerCase();
            }

            // Assume non GDPR operation
            isUnderGdpr = GdprUtils.formatBool(false);
            if (fetched == 0) {
                Log.v("GDPRTAG", "no countries were fetched - is under GDPR");
                isUnderGdpr = GdprUtils.formatBool(true);
            } else {
                // One code outside gdprCountries is enough to mark the user under GDPR, even if
                // the other code is in it.
                for (int i = 0; i < fetched; i++) {
                    String country = countries[i];
                    if (!containsCode(gdprCountries, country)) {
                        Log.v("GDPRTAG", "country " + country + "");
                        isUnderGdpr = GdprUtils.formatBool(true);
                    }
                }

            }

            // Not under GDPR, init the main libs
            if (!GdprUtils.isTrue(isUnderGdpr)) {
                // Under GDPR nothing here adds flags 2 and 4; onCreate adds them on a later launch
                // once agreedTime is set.
                initLibs(7);
            }

            // Saved before the callback, so the decision is queued for storage even if the
            // listener throws.
            saveState();

            if (callback != null) {
                callback.onResult(GdprUtils.isTrue(isUnderGdpr), GdprUtils.isSet(agreedTime));
            }
        } finally {
            lock.unlock();
        }
    }


    public String currentTimestamp() {
        Locale defaultLocale = new Locale("", "");

        // The zone is GMT, so Z always prints +0000.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", defaultLocale);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        return simpleDateFormat.format(new Date());
    }

    // Simple string seek
    protected boolean containsCode(String[] array, String needle) {
        // Linear scan calling equals on each entry, so entries must be non-null; a null needle
        // gives false.
        for (String s : array) {
            if (s.equals(needle)) {
                return true;
            }
        }
        return false;
    }

    protected void saveState() {
        // Same preferences file as loadState and clearState; apply writes in the background.
        this.getSharedPreferences("", MODE_PRIVATE).edit()
                .putString("IS_UNDER_GDPR_BOOL", isUnderGdpr)
                .putString("SIM_COUNTRY", simCountry)
                .putString("SIM_COUNTRY_TIME", simCountryTime)
                .putString("NETWORK_COUNTRY", networkCountry)
                .putString("NETWORK_COUNTRY_TIME", networkCountryTime)
                .putString("TIMEOUT_BOOL", timedOut)
                .putString("AGREED_TIME", agreedTime)
                .apply();
    }

    protected void loadState() {
        final SharedPreferences sp = this.getSharedPreferences("", MODE_PRIVATE);
        // Keys not yet saved load as notSet, so a first launch goes on to fetchCountries.
        isUnderGdpr = sp.getString("IS_UNDER_GDPR_BOOL", "notSet");
        simCountry = sp.getString("SIM_COUNTRY", "notSet");
        simCountryTime = sp.getString("SIM_COUNTRY_TIME", "notSet");

        networkCountry = sp.getString("NETWORK_COUNTRY", "notSet");
        networkCountryTime = sp.getString("NETWORK_COUNTRY_TIME", "notSet");
        timedOut = sp.getString("TIMEOUT_BOOL", "notSet");

        agreedTime = sp.getString("AGREED_TIME", "notSet");
    }

    public void clearState() {
        this.getSharedPreferences("", MODE_PRIVATE).edit()
                .remove("IS_UNDER_GDPR_BOOL")
                .remove("SIM_COUNTRY")
                .remove("SIM_COUNTRY_TIME")
                .remove("NETWORK_COUNTRY")
                .remove("NETWORK_COUNTRY_TIME")
                .remove("TIMEOUT_BOOL")
                .remove("AGREED_TIME")
                .apply();

        // Only agreedTime is reset in memory. The other fields keep their values until the next
        // loadState, so this run's decision stands.
        agreedTime = "notSet";

    }
}
