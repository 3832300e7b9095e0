// Stand-in for Fresco 1.13.0 (served, but its image pipeline needs its Android native library (NativeMemoryChunk,
// libimagepipeline.so) and Fresco.initialize fails in SoLoader, so it loads no image under Robolectric):
// the same API, with the loading handed on to Picasso.
package com.facebook.drawee.controller;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

/** Loads one ImageRequest into a view through Picasso and tells the listener the outcome. */
public class AbstractDraweeController implements DraweeController {

    private static int lastId;

    private final String id;
    private final ImageRequest imageRequest;
    private final BaseControllerListener<? super ImageInfo> listener;

    public AbstractDraweeController(ImageRequest imageRequest, BaseControllerListener<? super ImageInfo> listener) {
        synchronized (AbstractDraweeController.class) {
            this.id = "controller-" + (++lastId);
        }
        this.imageRequest = imageRequest;
        this.listener = listener;
    }

    /** Starts loading into view; the hierarchy shows its placeholder until the image arrives. */
    public void load(final ImageView view, final GenericDraweeHierarchy hierarchy) {
        hierarchy.onLoadStarted();
        final Uri uri = imageRequest != null ? imageRequest.getSourceUri() : null;
        if (uri == null) {
            fail(hierarchy, new IOException("No image uri"));
            return;
        }
        Picasso picasso = Picasso.with(view.getContext());
        RequestCreator request = uri.getScheme() == null ? picasso.load(new File(uri.getPath())) : picasso.load(uri);
        if (hierarchy.getPlaceholderResId() != 0) {
            request.placeholder(hierarchy.getPlaceholderResId());
        }
        request.into(view, new Callback() {
            @Override
            public void onSuccess() {
                hierarchy.onFinalImageSet();
                if (listener != null) {
                    Drawable drawable = view.getDrawable();
                    final int width = drawable != null ? drawable.getIntrinsicWidth() : 0;
                    final int height = drawable != null ? drawable.getIntrinsicHeight() : 0;
                    listener.onFinalImageSet(id, new ImageInfo() {
                        @Override
                        public int getWidth() {
                            return width;
                        }

                        @Override
                        public int getHeight() {
                            return height;
                        }
                    }, null);
                }
            }

            @Override
            public void onError() {
                fail(hierarchy, new IOException("Could not load " + uri));
            }
        });
    }

    private void fail(GenericDraweeHierarchy hierarchy, Throwable throwable) {
        hierarchy.onFailure();
        if (listener != null) {
            listener.onFailure(id, throwable);
        }
    }
}
