// Stand-in for tmelib's native-ad callback (the maker's ad SDK, not served): the app overrides what it needs;
// with no ad network the library answers onError() and then onDone().
package com.dramerio.tmelib;

public class TmeNativeCallback {

    /** A native ad was shown in the container. */
    public void onReady() {
    }

    /** No native ad could be loaded. */
    public void onError() {
    }

    /** The request finished, after onReady() or onError(). */
    public void onDone() {
    }
}
