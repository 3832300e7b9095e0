package com.android.launcher3.dramerio.badger;

import android.content.Context;

import com.android.launcher3.timmystudios.badger.BadgeInfo;
import com.android.launcher3.timmystudios.badger.provider.SamsungBadger;

/**
 * Picks the badge format this launcher understands: the Samsung one, the only one it has.
 */
public class BadgeResolver {

    public static BadgeInfo resolve(Context context) {
        return new SamsungBadger();
    }
}
