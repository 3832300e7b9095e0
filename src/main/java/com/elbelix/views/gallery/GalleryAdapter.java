/*
 * Feeds a RecyclerView a fixed set of three promo drawables, one per item. Each image is shown in
 * an ImageViewHolder inflated from the gallery image layout.
 */
package com.elbelix.views.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selteno.launcher.R;

public class GalleryAdapter extends RecyclerView.Adapter {

    protected Context context;

    int[] promoImages = new int[] {
            R.drawable.promo1,
            R.drawable.promo2,
            R.drawable.promo3
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates nothing but ImageViewHolder instances.
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every item uses the same layout.
        View v = LayoutInflater.from(context).inflate(R.layout.theme_act_theme_gallery_image, null);
        return new ImageViewHolder(v);
    }

    public void bindImageViewHolder(ImageViewHolder holder, final int position) {
        // position runs from 0 to getItemCount() - 1, which is always a valid index into
        // promoImages.
        holder.getImage().setImageResource(promoImages[position]);
    }

    @Override
    public int getItemCount() {
        return promoImages.length;
    }
}
