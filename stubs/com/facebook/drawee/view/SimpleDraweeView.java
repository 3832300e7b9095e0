// Stand-in for Fresco 1.13.0 (served, but its image pipeline needs its Android native library (NativeMemoryChunk,
// libimagepipeline.so) and Fresco.initialize fails in SoLoader, so it loads no image under Robolectric):
// the same API, with the loading handed on to Picasso.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.picasso.Picasso;

/** An ImageView that shows what its controller loads. */
public class SimpleDraweeView extends ImageView {

    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy(this);
    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(DraweeController draweeController) {
        controller = draweeController;
        if (draweeController instanceof AbstractDraweeController) {
            ((AbstractDraweeController) draweeController).load(this, hierarchy);
        } else {
            Picasso.with(getContext()).cancelRequest(this);
        }
    }

    /** Loads the image at uri (null clears the view). */
    @Override
    public void setImageURI(Uri uri) {
        if (uri == null) {
            setController(null);
            setImageDrawable(null);
            return;
        }
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build())
                .setOldController(controller)
                .build());
    }
}
