// Stand-in for tmelib's banner request (the maker's ad SDK, not served): where and for which placement a
// banner is asked for, and whom to tell.
package com.dramerio.tmelib;

import android.view.ViewGroup;

public class TmeBannerConfig {

    private String location;
    private ViewGroup container;
    private TmeBannerCallback callback;

    public TmeBannerConfig setLocation(String location) {
        this.location = location;
        return this;
    }

    public TmeBannerConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public TmeBannerConfig setCallback(TmeBannerCallback callback) {
        this.callback = callback;
        return this;
    }

    public TmeBannerCallback getCallback() {
        return callback;
    }
}
