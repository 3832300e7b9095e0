/*
 * Receives the promo item whose row the user tapped.
 */
package com.android.launcher3.util.crosspromo.adapter;

import com.selteno.launcher.model.promo.PromoItem;

public interface CrossPromoListener {

    void onItemClick(PromoItem item);
}
