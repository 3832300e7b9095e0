package com.selteno.launcher.model;

/**
 * A store category of wallpapers: its items are of type 4 unless the data says otherwise.
 */
public class ThemeCategoryWallpaper extends ThemeCategory {

    public ThemeCategoryWallpaper() {
        this.type = 4;
    }
}
