// Stand-in for Fresco 1.13.0 (served, but its image pipeline needs its Android native library (NativeMemoryChunk,
// libimagepipeline.so) and Fresco.initialize fails in SoLoader, so it loads no image under Robolectric):
// the same API, with the loading handed on to Picasso.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/** Hears how a controller's image load goes; override what is needed. */
public class BaseControllerListener<INFO> {

    public void onIntermediateImageSet(String id, INFO imageInfo) {
    }

    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
    }

    public void onFailure(String id, Throwable throwable) {
    }
}
