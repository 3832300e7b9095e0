// Stand-in for Fresco 1.13.0 (served, but its image pipeline needs its Android native library (NativeMemoryChunk,
// libimagepipeline.so) and Fresco.initialize fails in SoLoader, so it loads no image under Robolectric):
// the same API, with the loading handed on to Picasso.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {

    private final Uri sourceUri;

    private ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /** Picasso shows no partial images, so the flag changes nothing. */
    public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(sourceUri);
    }
}
