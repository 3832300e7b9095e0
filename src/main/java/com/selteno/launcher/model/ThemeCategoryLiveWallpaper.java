package com.selteno.launcher.model;

/**
 * A store category of live wallpapers: its items are of type 2 unless the data says otherwise.
 */
public class ThemeCategoryLiveWallpaper extends ThemeCategory {

    public ThemeCategoryLiveWallpaper() {
        this.type = 2;
    }
}
