package com.selteno.launcher.cleaner.model;

/**
 * Shared name and icon for the model types. Name starts null and icon starts at 0.
 */
public class RecordBase {
    private String name;
    private int icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
