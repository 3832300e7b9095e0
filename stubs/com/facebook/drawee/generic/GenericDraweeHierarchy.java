// Stand-in for Fresco 1.13.0 (served, but its image pipeline needs its Android native library (NativeMemoryChunk,
// libimagepipeline.so) and Fresco.initialize fails in SoLoader, so it loads no image under Robolectric):
// the same API, with the loading handed on to Picasso.
package com.facebook.drawee.generic;

import android.widget.ImageView;

/** What a SimpleDraweeView shows around its image: the placeholder until the image is set or when it fails. */
public class GenericDraweeHierarchy {

    private final ImageView view;
    private int placeholderResId;
    private boolean imageSet;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    public void setPlaceholderImage(int resourceId) {
        placeholderResId = resourceId;
        if (!imageSet) {
            showPlaceholder();
        }
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public void onLoadStarted() {
        imageSet = false;
    }

    public void onFinalImageSet() {
        imageSet = true;
    }

    public void onFailure() {
        imageSet = false;
        showPlaceholder();
    }

    private void showPlaceholder() {
        if (placeholderResId != 0) {
            view.setImageResource(placeholderResId);
        }
    }
}
