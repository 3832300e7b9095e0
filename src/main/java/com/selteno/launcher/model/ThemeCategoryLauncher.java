package com.selteno.launcher.model;

/**
 * A store category of launcher themes: its items are of type 1 unless the data says otherwise.
 */
public class ThemeCategoryLauncher extends ThemeCategory {

    public ThemeCategoryLauncher() {
        this.type = 1;
    }
}
