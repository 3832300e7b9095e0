/*
 * Points a Fresco drawee view at an image URL with progressive rendering, reusing the view's
 * current controller, and gives it the placeholder drawable that
 * ThemeActivity.nextPlaceholderResId returns.
 */
package com.elbelix;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elbelix.views.ThemeActivity;

public class ThemeImageLoader {

    public static void loadImage(SimpleDraweeView imageView, String imageUrl) {
        ImageRequest
                imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setProgressiveRenderingEnabled(true)
                .build();
        // Passing the old controller lets Fresco reuse it when the view is rebound.
        imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(imageView.getController())
                .build());
        imageView.getHierarchy().setPlaceholderImage(ThemeActivity.nextPlaceholderResId());
    }
}
