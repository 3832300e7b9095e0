package com.dramerio.tmelib.internal.placements;

import com.google.gson.annotations.SerializedName;

/**
 * One cross-promo placement of cross-promo/get (or the tme-cross-promos.json asset).
 */
public class Placement {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
