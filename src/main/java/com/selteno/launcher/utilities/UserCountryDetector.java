/*
 * Takes the first non-empty country code in the order SIM, mobile network, default locale. It
 * calls the listener synchronously, once per call, on the caller's thread. A null listener makes
 * the call do nothing.
 */
package com.selteno.launcher.utilities;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Finds the user's country: from the SIM, else from the mobile network, else from the locale, and
 * tells the listener which source gave it.
 */
public class UserCountryDetector {

    public enum CountrySource {
        SIM,
        NETWORK,
        LOCALE
    }

    public interface UserCountryListener {
        void onUserCountryReady(String countryCode, CountrySource source);
    }

    public static void detect(Context context, UserCountryListener listener) {
        if (listener == null) {
            return;
        }
        // Without a telephony service the SIM and network steps are skipped and the locale is
        // used.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String simCountry = telephonyManager.getSimCountryIso();
            if (!TextUtils.isEmpty(simCountry)) {
                // Upper-cased with Locale.US so the result does not depend on the case rules of
                // the device language.
                listener.onUserCountryReady(simCountry.toUpperCase(Locale.US), CountrySource.SIM);
                return;
            }
            // On CDMA phones the network country is not consulted, and an empty SIM code leads
            // straight to the locale.
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (!TextUtils.isEmpty(networkCountry)) {
                    listener.onUserCountryReady(networkCountry.toUpperCase(Locale.US), CountrySource.NETWORK);
                    return;
                }
            }
        }
        // The locale's country is passed as it is, which can be an empty string when the default
        // locale names no country.
        listener.onUserCountryReady(Locale.getDefault().getCountry(), CountrySource.LOCALE);
    }
}
