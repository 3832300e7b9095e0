package com.selteno.launcher.model.promo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One category of promoted apps in the store data's "games" list.
 */
public class PromoGroup {

    @SerializedName("items")
    private List<PromoItem> items;

    public List<PromoItem> getItems() {
        return items;
    }
}
