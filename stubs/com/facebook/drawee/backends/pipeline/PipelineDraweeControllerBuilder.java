// Stand-in for Fresco 1.13.0 (served, but its image pipeline needs its Android native library (NativeMemoryChunk,
// libimagepipeline.so) and Fresco.initialize fails in SoLoader, so it loads no image under Robolectric):
// the same API, with the loading handed on to Picasso.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {

    private ImageRequest imageRequest;
    private BaseControllerListener<? super ImageInfo> controllerListener;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    /** The controller the view had; the new one replaces it (Picasso cancels its load). */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(BaseControllerListener<? super ImageInfo> listener) {
        this.controllerListener = listener;
        return this;
    }

    public AbstractDraweeController build() {
        return new AbstractDraweeController(imageRequest, controllerListener);
    }
}
