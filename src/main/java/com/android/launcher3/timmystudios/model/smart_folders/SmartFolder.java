package com.android.launcher3.timmystudios.model.smart_folders;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One category folder of assets/smart_folders.json: its title, the packages it gathers and its
 * ads.
 */
public class SmartFolder {

    @SerializedName("category")
    private String category;

    @SerializedName("apps")
    private List<String> apps;

    @SerializedName("ads")
    private SmartFolderAdsContainer adsContainer;

    private transient long id;

    public String getCategory() {
        return category;
    }

    /**
     * The folder's package list, which callers may filter in place.
     */
    public List<String> getApps() {
        if (apps == null) {
            apps = new ArrayList<>();
        }
        return apps;
    }

    public SmartFolderAdsContainer getAdsContainer() {
        return adsContainer;
    }

    public long getId() {
        return id;
    }

    /**
     * Derives the folder's id from its category, so a category keeps its id across runs.
     */
    public void setId() {
        id = category != null ? category.hashCode() & 0xffffffffL : 0;
    }
}
