package com.android.launcher3.util.crosspromo;

/**
 * The screen that hosts the cross-promo quiz and is told when it closes.
 */
public interface CrossPromoHost {

    void onCrossPromoClosed();
}
