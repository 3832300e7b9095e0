package com.selteno.launcher.custom_container;

import com.android.launcher3.dramerio.model.StoreItem;

import java.util.ArrayList;

/**
 * One section of the store list: up to a page of items of one category, with the header's title,
 * the category id (1 themes, 2 live wallpapers, 3 lockers, 4 wallpapers, 5 keyboards) and the
 * header's colour resource.
 */
public class StoreSection extends ArrayList<StoreItem> {

    private String title;
    private int categoryId;
    private int color;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
