package com.selteno.launcher.model;

import com.android.launcher3.dramerio.model.StoreItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A named group of store items, as read from the remote store data: its key, shown name, item
 * type and items. The "mine" tab builds its own categories with just a key, name and type.
 */
public class ThemeCategory {

    @SerializedName("key")
    public String key;

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public int type;

    @SerializedName("list")
    public ArrayList<StoreItem> list;

    public ThemeCategory() {
    }

    public ThemeCategory(String key, String name, int type) {
        this.key = key;
        this.name = name;
        this.type = type;
    }
}
