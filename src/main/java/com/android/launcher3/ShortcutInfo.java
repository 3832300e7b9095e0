package com.android.launcher3;

import android.content.ContentValues;
import android.content.Intent;

/**
 * A launchable desktop or folder item: an app, or a link such as a smart-folder ad whose icon is
 * downloaded from iconUrl.
 */
public class ShortcutInfo extends ItemInfo {

    public Intent intent;
    public String iconUrl;

    public ShortcutInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    /**
     * An app (ACTION_MAIN) or link shortcut; the id stands until the item gets its database row.
     */
    public ShortcutInfo(Intent intent, long id) {
        this.intent = intent;
        this.id = id;
        itemType = Intent.ACTION_MAIN.equals(intent.getAction())
                ? LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                : LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.INTENT, intent != null ? intent.toUri(0) : null);
        values.put(LauncherSettings.Favorites.ICON_URL, iconUrl);
    }
}
