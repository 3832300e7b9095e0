/*
 * Holds one inflated gallery item view and looks up its ImageView once, so binding only swaps the
 * image resource.
 */
package com.elbelix.views.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selteno.launcher.R;

class ImageViewHolder extends RecyclerView.ViewHolder {

    public ImageView getImage() {
        return image;
    }

    protected ImageView image;

    public ImageViewHolder(View v) {
        super(v);
        // The layout must contain a view with id image; otherwise getImage returns null.
        image = v.findViewById(R.id.image);
    }
}
