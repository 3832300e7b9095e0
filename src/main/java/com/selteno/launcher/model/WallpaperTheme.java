package com.selteno.launcher.model;

import com.android.launcher3.dramerio.model.StoreItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A wallpaper as the wallpaper screens show it: a store item plus an optional medium-size image.
 */
public class WallpaperTheme extends StoreItem {

    @SerializedName("imageMedium")
    public String imageMedium;

    /**
     * Takes over every field of the given store item.
     */
    public void copy(StoreItem item) {
        if (item == null) {
            return;
        }
        id = item.id;
        name = item.name;
        packageName = item.packageName;
        downloadUrl = item.downloadUrl;
        marketUrl = item.marketUrl;
        type = item.type;
        category = item.category;
        image = item.image;
        imageLarge = item.imageLarge;
        imageSmall = item.imageSmall;
        previews = item.previews != null ? new ArrayList<>(item.previews) : new ArrayList<String>();
    }
}
