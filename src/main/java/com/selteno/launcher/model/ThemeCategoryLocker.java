package com.selteno.launcher.model;

/**
 * A store category of lockers: its items are of type 3 unless the data says otherwise.
 */
public class ThemeCategoryLocker extends ThemeCategory {

    public ThemeCategoryLocker() {
        this.type = 3;
    }
}
