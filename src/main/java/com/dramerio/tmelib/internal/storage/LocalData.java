package com.dramerio.tmelib.internal.storage;

import com.dramerio.tmelib.internal.cache.TmeCache;

/**
 * Everything the library keeps on the device about the user: the key-value store and the cached
 * settings.
 */
public class LocalData {

    public static void clear() {
        KeyValueStore.getInstance().clear();
        TmeCache.clear();
    }
}
