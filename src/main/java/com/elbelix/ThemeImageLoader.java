package com.elbelix;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.m.b_2;
import com.elbelix.views.ThemeActivity;

public class ThemeImageLoader {

    /**
     * imageUrl must not be null, because Uri.parse rejects null. Each call takes the next
     * placeholder from ThemeActivity, so repeated loads can show different placeholders.
     */
    public static void loadImage(SimpleDraweeView imageView, String imageUrl) {
        com.facebook.imagepipeline.m.a_2
                imageRequest = b_2.a(Uri.parse(imageUrl))
                .a(true)
                .o();
        imageView.setController(com.facebook.drawee.a.a.b_2.a().b(imageRequest)
                .a(imageView.getController())
                .i());
        imageView.getHierarchy().a(ThemeActivity.nextPlaceholderResId());
    }
}
