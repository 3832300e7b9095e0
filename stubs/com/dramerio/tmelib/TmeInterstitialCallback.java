// Stand-in for tmelib's interstitial callback (the maker's ad SDK, not served): the app overrides what it needs;
// with no ad network the library answers onError() and then onClosed().
package com.dramerio.tmelib;

public class TmeInterstitialCallback {

    /** The interstitial is on screen. */
    public void onShow() {
    }

    /** No interstitial could be shown. */
    public void onError() {
    }

    /** The user dismissed the interstitial. */
    public void onDismissed() {
    }

    /** The interstitial is over (shown and dismissed, or not shown): the app goes on. */
    public void onClosed() {
    }
}
