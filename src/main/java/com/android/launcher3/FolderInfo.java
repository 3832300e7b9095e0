package com.android.launcher3;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * A desktop folder and its shortcuts. type 1 marks a folder placed by the smart-folder setup.
 */
public class FolderInfo extends ItemInfo {

    public ArrayList<ShortcutInfo> contents = new ArrayList<>();
    public int type;
    /** Background colour resource, 0 for the default. */
    public int color;

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.SMART_FOLDER, type == 1 ? 1 : 0);
        values.put(LauncherSettings.Favorites.FOLDER_COLOR, color);
    }
}
