// Stand-in for tmelib's native-ad image loader (the maker's ad SDK, not served): the same job as
// ImageLoader, so it hands on to it.
package com.dramerio.tmelib.internal.advertising.tme.custom;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

public class TmeNativeImageLoader {

    public static void loadImage(String url, ImageView imageView, boolean fit, Callback callback) {
        ImageLoader.loadImage(url, imageView, fit, callback);
    }
}
