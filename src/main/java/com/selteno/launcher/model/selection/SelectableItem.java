package com.selteno.launcher.model.selection;

/**
 * One state a quick-settings tile can show or apply: its level (the value the tile sets, e.g. a
 * ringer mode or 1/0 for on/off) and the drawable that shows it.
 */
public class SelectableItem {
    private final int level;
    private final int icon;

    public SelectableItem(int level, int icon) {
        this.level = level;
        this.icon = icon;
    }

    public int getLevel() {
        return level;
    }

    public int getIcon() {
        return icon;
    }
}
