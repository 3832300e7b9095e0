package com.android.launcher3;

import android.net.Uri;

/**
 * Names of the launcher database's tables and columns, served by LauncherProvider.
 */
public class LauncherSettings {

    public static final String AUTHORITY = "com.selteno.launcher.settings";

    public interface BaseLauncherColumns {
        String _ID = "_id";
        String TITLE = "title";
        String INTENT = "intent";
        String ITEM_TYPE = "itemType";

        int ITEM_TYPE_APPLICATION = 0;
        int ITEM_TYPE_SHORTCUT = 1;
    }

    /**
     * Desktop, hotseat and folder items. An item inside a folder has the folder's id as container.
     */
    public static final class Favorites implements BaseLauncherColumns {

        public static final String TABLE_NAME = "favorites";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        /** 1 for a folder placed by the smart-folder setup. */
        public static final String SMART_FOLDER = "smart_folder";
        public static final String ICON_URL = "iconUrl";
        /** Colour resource of a folder's background, 0 for the default. */
        public static final String FOLDER_COLOR = "folderColor";

        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;

        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_APPWIDGET = 4;
        /** The widget id a desktop widget is bound under. */
        public static final String APPWIDGET_ID = "appWidgetId";
    }

    /**
     * The desktop screens in their order.
     */
    public static final class WorkspaceScreens {

        public static final String TABLE_NAME = "workspaceScreens";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String _ID = "_id";
        public static final String SCREEN_RANK = "screenRank";
    }
}
