// Stand-in for tmelib's banner callback (the maker's ad SDK, not served): the app overrides what it needs;
// with no ad network the library answers onError() and then onDone().
package com.dramerio.tmelib;

public class TmeBannerCallback {

    /** A banner was loaded into the container. */
    public void onReady() {
    }

    /** No banner could be loaded. */
    public void onError() {
    }

    /** The request finished, after onReady() or onError(). */
    public void onDone() {
    }
}
