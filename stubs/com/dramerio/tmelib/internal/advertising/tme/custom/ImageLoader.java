// Stand-in for tmelib's ad image loader (the maker's ad SDK, not served): hands the loading on to Picasso.
// A url without a scheme is a local file path.
package com.dramerio.tmelib.internal.advertising.tme.custom;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class ImageLoader {

    /**
     * Loads the image at url into imageView; with fit, it is scaled down to the view's size and
     * cropped to fill it. The callback, if any, hears of success or failure.
     */
    public static void loadImage(String url, ImageView imageView, boolean fit, Callback callback) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            if (callback != null) callback.onError();
            return;
        }
        Picasso picasso = Picasso.with(imageView.getContext());
        RequestCreator request = url.startsWith("/") ? picasso.load(new File(url)) : picasso.load(url);
        if (fit) {
            request.fit().centerCrop();
        }
        request.into(imageView, callback);
    }
}
