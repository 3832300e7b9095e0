package com.android.launcher3.timmystudios.model.smart_folders;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ads block of a smart folder.
 */
public class SmartFolderAdsContainer {

    @SerializedName("ads")
    private List<SmartFolderAd> ads;

    public List<SmartFolderAd> getAds() {
        return ads;
    }
}
