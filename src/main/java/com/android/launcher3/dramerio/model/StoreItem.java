package com.android.launcher3.dramerio.model;

import com.android.launcher3.dramerio.utilities.AppUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selteno.launcher.ApplicationManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the store catalogue (theme, live wallpaper, locker, wallpaper, keyboard or font) as
 * the settings server sends it. Type codes: 1 theme, 2 live wallpaper, 3 locker, 4 wallpaper,
 * 5 keyboard.
 */
public class StoreItem {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName(value = "packageName", alternate = {"package_name"})
    public String packageName;

    @SerializedName("downloadUrl")
    public String downloadUrl;

    @SerializedName(value = "market_url", alternate = {"marketUrl"})
    public String marketUrl;

    @SerializedName("type")
    public int type;

    @SerializedName("category")
    public String category;

    @SerializedName("image")
    public String image;

    @SerializedName("imageLarge")
    public String imageLarge;

    @SerializedName("imageSmall")
    public String imageSmall;

    @SerializedName("previews")
    public List<String> previews = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The small image, else the first preview, else the main image; null when the item has none.
     */
    public String getSmallPreviewUrl() {
        if (imageSmall != null && imageSmall.length() > 0) {
            return imageSmall;
        }
        if (previews != null && !previews.isEmpty()) {
            return previews.get(0);
        }
        if (image != null && image.length() > 0) {
            return image;
        }
        return null;
    }

    /**
     * The large image, else the main image, else the first preview; null when the item has none.
     */
    public String getLargePreviewUrl() {
        if (imageLarge != null && imageLarge.length() > 0) {
            return imageLarge;
        }
        if (image != null && image.length() > 0) {
            return image;
        }
        if (previews != null && !previews.isEmpty()) {
            return previews.get(0);
        }
        return null;
    }

    /**
     * True when the item's package is installed on the device.
     */
    public boolean isInstalled() {
        return AppUtils.isAppInstalled(ApplicationManager.getAppContext(), packageName);
    }

    /**
     * The item's fields as JSON, in the form fromJSON reads back; null if it cannot be written.
     */
    public JSONObject toJSON() {
        try {
            return new JSONObject(new Gson().toJson(this));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads an item of the given class from JSON; null for null, empty or malformed input.
     */
    public static <T> T fromJSON(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception ex) {
            return null;
        }
    }
}
