// Stand-in for tmelib's native-ad request (the maker's ad SDK, not served): the placement, the container,
// the layouts per ad network, and whom to tell.
package com.dramerio.tmelib;

import android.view.ViewGroup;

public class TmeNativeConfig {

    private String location;
    private ViewGroup container;
    private int admobContentLayout;
    private int admobInstallLayout;
    private int facebookLayout;
    private TmeNativeCallback callback;

    public TmeNativeConfig setLocation(String location) {
        this.location = location;
        return this;
    }

    public TmeNativeConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public TmeNativeConfig setAdmobContentLayout(int layout) {
        this.admobContentLayout = layout;
        return this;
    }

    public TmeNativeConfig setAdmobInstallLayout(int layout) {
        this.admobInstallLayout = layout;
        return this;
    }

    public TmeNativeConfig setFacebookLayout(int layout) {
        this.facebookLayout = layout;
        return this;
    }

    public TmeNativeConfig setCallback(TmeNativeCallback callback) {
        this.callback = callback;
        return this;
    }

    public TmeNativeCallback getCallback() {
        return callback;
    }
}
