package com.android.launcher3.timmystudios.model.smart_folders;

import com.google.gson.annotations.SerializedName;

/**
 * An ad shortcut of a smart folder: title, icon and the links it opens (deep link first).
 */
public class SmartFolderAd {

    @SerializedName("title")
    private String title;

    @SerializedName("iconUrl")
    private String iconUrl;

    @SerializedName("url")
    private String url;

    @SerializedName("deepLink")
    private String deepLink;

    public String getTitle() {
        return title;
    }

    /**
     * The icon's address; a relative path in the asset is a file on the app's CDN.
     */
    public String getIconUrl() {
        if (iconUrl != null && !iconUrl.contains("://")) {
            return System.getProperty("cdn.example", "http://cdn.example/") + iconUrl;
        }
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getDeepLink() {
        return deepLink;
    }

    /**
     * Name of the downloaded icon file under files/ad_icons.
     */
    public int getIconFileName() {
        return iconFileName(getIconUrl());
    }

    public static int iconFileName(String iconUrl) {
        return iconUrl != null ? iconUrl.hashCode() & 0x7fffffff : 0;
    }
}
