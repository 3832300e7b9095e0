/*
 * Adjusts CardView measuring so the reported size is the spec size reduced by a margin dimension
 * that is read from resources on each pass.
 */
package com.selteno.launcher.custom_views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.selteno.launcher.R;

/**
 * A card that measures itself smaller than its measure spec by the wallpaper detail item margin
 */
public class WallpaperDetailCardView extends CardView {
    public WallpaperDetailCardView(Context context)
    {
        super(context);
    }

    public WallpaperDetailCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WallpaperDetailCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        // super runs first so that CardView measures its children; the result is then replaced,
        // whatever the spec mode. Example: a 400px spec with a 16px margin measures 384px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec)  - (int) getResources().getDimension(R.dimen.wallpapers_detail_item_margin),
            MeasureSpec.getSize(heightMeasureSpec) - (int) getResources().getDimension(R.dimen.wallpapers_detail_item_margin)
        );
    }
}
