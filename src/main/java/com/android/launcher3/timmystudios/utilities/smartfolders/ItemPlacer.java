/*
 * Finds a free desktop cell for a new item and records the item there. placeItem reads the current
 * desktop items and screen ids from the launcher database and the grid size from a new
 * DeviceProfile, then hands them to insertItem. insertItem asks findFreeCell for a slot, registers
 * any new screen id and writes the item to the database. findFreeCell scans cells row by row and
 * screen by screen, testing each candidate against the preference bounds and, through overlaps,
 * against every existing CellItem. Callers placing several items in a row reuse one cell list and
 * one screen-id list, adding each returned cell so later placements avoid it.
 */
package com.android.launcher3.timmystudios.utilities.smartfolders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ScreenDb;

import java.util.ArrayList;
import java.util.List;

public class ItemPlacer {

    /**
     * Each call re-queries the database and builds a new DeviceProfile. countY is passed before
     * countX to match insertItem's parameter order.
     */
    public static CellItem placeItem(Context context, ItemInfo item,
                                     int cellXPreferStart,
                                     int cellXPreferEnd,
                                     int cellYPreferStart,
                                     int cellYPreferEnd,
                                     int iconXAdjStart,
                                     int iconXAdjEnd,
                                     int iconYAdjStart,
                                     int iconYAdjEnd) {
        List<CellItem> cellItemList = loadDesktopItems(context);
        List<Long> screenIds = ScreenDb.getScreenIds(context);
        DeviceProfile grid = new DeviceProfile(context);
        return insertItem(context, item, cellItemList, screenIds, grid.countY, grid.countX,
                cellXPreferStart,
                cellXPreferEnd,
                cellYPreferStart,
                cellYPreferEnd,
                iconXAdjStart,
                iconXAdjEnd,
                iconYAdjStart,
                iconYAdjEnd);
    }

    /**
     * Places the item without reloading anything. cellItemList is only read, but screenIds is
     * extended in place when the chosen cell is on a new screen, so a caller looping over several
     * items sees that screen on the next call. The returned cell carries only screen, position and
     * span; its id stays 0. The caller must add it to cellItemList itself if later placements
     * should avoid it.
     */
    public static CellItem insertItem(Context context, ItemInfo item, List<CellItem> cellItemList, List<Long> screenIds, int cellCountY, int cellCountX,
                                      int cellXPreferStart,
                                      int cellXPreferEnd,
                                      int cellYPreferStart,
                                      int cellYPreferEnd,
                                      int iconXAdjStart,
                                      int iconXAdjEnd,
                                      int iconYAdjStart,
                                      int iconYAdjEnd) {
        CellItem freeCell = findFreeCell(
                cellItemList,
                screenIds, cellCountY, cellCountX,
                item.spanX, item.spanY,
                cellXPreferStart,
                cellXPreferEnd,
                cellYPreferStart,
                cellYPreferEnd,
                iconXAdjStart,
                iconXAdjEnd,
                iconYAdjStart,
                iconYAdjEnd);
        // findFreeCell returns a screen id outside the list when it runs past the last known
        // screen, or when the list is empty and the default screen id 0 is used.
        if (!screenIds.contains(freeCell.screenId)) {
            // The screen is not present in the screen list, so we add a new screen
            screenIds.add(freeCell.screenId);
            // The whole extended list is saved, not just the new id.
            ScreenDb.saveScreenIds(context, screenIds);
        }


        // Add an item to the database to get an ID
        ScreenDb.addItemToDatabase(context, item, LauncherSettings.Favorites.CONTAINER_DESKTOP, freeCell.screenId, freeCell.cellX, freeCell.cellY);
        return freeCell;
    }

    /**
     * Reads every favorites row and keeps only those whose container is the desktop, so hotseat
     * and in-folder items never block a cell. Any exception during the query or the reading is
     * printed, and the rows collected so far are returned. An error therefore yields a partial or
     * empty list rather than a failure.
     */
    public static List<CellItem> loadDesktopItems(Context context) {
        List<CellItem> cellItemList = new ArrayList<>();
        Cursor c = null;
        final ContentResolver cr = context.getContentResolver();
        try {
            c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
            if (c != null) {
                final int idIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
                final int itemTypeIndex = c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.ITEM_TYPE);
                final int screenIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN);
                final int containerIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);
                final int cellXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
                final int cellYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);
                final int spanXIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX);
                final int spanYIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY);
                final int smartFolderIndex = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SMART_FOLDER);
                while (c.moveToNext()) {

                    if (c.getLong(containerIndex) == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                        long id = c.getLong(idIndex);
                        int itemType = c.getInt(itemTypeIndex);
                        int screen = c.getInt(screenIndex);
                        int container = c.getInt(containerIndex);
                        int cellXPosition = c.getInt(cellXIndex);
                        int cellYPosition = c.getInt(cellYIndex);
                        int spanX = c.getInt(spanXIndex);
                        int spanY = c.getInt(spanYIndex);
                        // The smart-folder flag is kept so SmartFolders.addFoldersToWorkspace can
                        // find earlier smart folders (value 1) and delete them.
                        int smartFolder = c.getInt(smartFolderIndex);

                        cellItemList.add(new CellItem(id, itemType, screen, container, cellXPosition, cellYPosition, spanX, spanY, smartFolder));
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cellItemList;
    }

    /**
     * Finds the first free cell that fits the given span and preferences, scanning
     * each row of the existing screens in turn. If none is found, a cell on a new
     * screen id is returned.
     *
     * @param cellSpanX        the X span constraint for a free cell to be useful
     * @param cellSpanY        the Y span constraint for a free cell to be useful
     * @param cellXPreferStart the lowest cell X allowed, -1 for no preference
     * @param cellXPreferEnd   the highest cell X allowed, -1 for no preference
     * @param iconXAdjStart    extra cells to the left that must be free, -1 for none
     * @param iconXAdjEnd      extra cells to the right that must be free, -1 for none
     * @return the free cell
     */
    public static CellItem findFreeCell(List<CellItem> cellItemList,
                                        List<Long> screenIds,
                                        int cellCountY, int cellCountX,
                                        int cellSpanX, int cellSpanY,
                                        int cellXPreferStart,
                                        int cellXPreferEnd,
                                        int cellYPreferStart,
                                        int cellYPreferEnd,
                                        int iconXAdjStart,
                                        int iconXAdjEnd,
                                        int iconYAdjStart,
                                        int iconYAdjEnd) {
        // Start traversing at the first cell
        CellItem targetItem = new CellItem(0, 0, 0, cellSpanX, cellSpanY);
        // itemToCheck is reused for every candidate. copyFrom overwrites all its fields, so the
        // adjustments made for one candidate never carry over to the next.
        CellItem itemToCheck = new CellItem(targetItem);
        // With no known screens, screenId stays 0. The first wrap past the last row then gets a
        // new screen id from LauncherAppState, because screenIndex 1 exceeds size - 1 = -1.
        if ((screenIds.size() - 1) >= 0) {
            targetItem.screenId = screenIds.get(0);
        }
        int screenIndex = 0;
        for (; ; ) {
            boolean canPlace = true;

            // A bound of -1 disables that check. Bounds are inclusive and compare only the
            // top-left cell of the candidate, not the far edge of its span.
            if (cellXPreferStart != -1 && targetItem.cellX < cellXPreferStart)
                canPlace = false;

            if (cellXPreferEnd != -1 && targetItem.cellX > cellXPreferEnd)
                canPlace = false;

            if (cellYPreferStart != -1 && targetItem.cellY < cellYPreferStart)
                canPlace = false;

            if (cellYPreferEnd != -1 && targetItem.cellY > cellYPreferEnd)
                canPlace = false;

            // Check that the cell, widened by the adjustments, overlaps no existing item
            if (canPlace) {
                itemToCheck.copyFrom(targetItem);
                // The area tested is the candidate moved left by iconXAdjStart and up by
                // iconYAdjStart, with its spans grown by iconXAdjEnd and iconYAdjEnd. For example,
                // cellX 2, spanX 1, iconXAdjStart 1 and iconXAdjEnd 1 give cellX 1, spanX 2, so
                // columns 1 to 2 are tested.
                if (iconXAdjStart != -1) {
                    itemToCheck.cellX = itemToCheck.cellX - iconXAdjStart;
                }
                if (iconXAdjEnd != -1) {
                    itemToCheck.spanX = itemToCheck.spanX + iconXAdjEnd;
                }
                if (iconYAdjStart != -1) {
                    itemToCheck.cellY = itemToCheck.cellY - iconYAdjStart;
                }
                if (iconYAdjEnd != -1) {
                    itemToCheck.spanY = itemToCheck.spanY + iconYAdjEnd;
                }
                // Existing items on other screens never conflict, because overlaps compares screen
                // ids first.
                for (CellItem existing : cellItemList) {
                    if (overlaps(itemToCheck, existing)) {
                        canPlace = false;
                        break;
                    }
                }
            }

            if (canPlace)
                return targetItem;

            // Move onto the next slot and advance the screen if needed

            targetItem.cellX++;
            // A candidate is kept only while its whole span fits. With cellCountX 4 and spanX 2,
            // cellX runs 0 to 2; reaching 3 gives 3 + 2 - 1 = 4 >= 4, so the scan wraps to the
            // next row.
            if ((targetItem.cellX + targetItem.spanX - 1) >= cellCountX) {
                targetItem.cellX = 0;
                targetItem.cellY++;
                // The same test applies to rows. Past the last row the scan restarts at the
                // top-left of the next screen in screenIds order, or of a newly allocated screen
                // id once the list is used up.
                if ((targetItem.cellY + targetItem.spanY - 1) >= cellCountY) {
                    targetItem.cellY = 0;
                    screenIndex++;
                    if (screenIndex <= (screenIds.size() - 1)) {
                        targetItem.screenId = screenIds.get(screenIndex);
                    } else {
                        targetItem.screenId = LauncherAppState.getInstance().newScreenId();
                    }
                }
            }
        }
    }

    /**
     * Treats each item as an inclusive range from cell to cell + span - 1 on both axes, and items
     * on different screens never overlap. Example: cellX 1 with spanX 2 covers columns 1 to 2.
     * Against cellX 3 with spanX 1, the test 2 >= 3 fails, so the two only touch and do not
     * overlap.
     */
    public static boolean overlaps(CellItem item1, CellItem item2) {
        if (item1.screenId != item2.screenId)
            return false;

        boolean horOverlap, verOverlap;

        // The horizontal ranges intersect
        horOverlap = item1.cellX <= (item2.cellX + item2.spanX - 1) && (item1.cellX + item1.spanX - 1) >= item2.cellX;

        // The vertical ranges intersect
        verOverlap = item1.cellY <= (item2.cellY + item2.spanY - 1) && (item1.cellY + item1.spanY - 1) >= item2.cellY;

        return horOverlap && verOverlap;
    }

    /**
     * Placement record for one desktop item, used both for rows read from the database and for
     * candidate cells during the search. Its defaults are screen 0, container -1 and a 1x1 span.
     */
    public static class CellItem {
        public long id;
        public int itemType;

        public long screenId = 0;
        public long containerId = -1;
        public int cellX = 0;
        public int cellY = 0;
        public int spanX = 1;
        public int spanY = 1;
        public int smartFolder;

        /**
         * Builds a bare candidate with only screen, position and span set; id, itemType and
         * smartFolder stay 0.
         */
        private CellItem(long screen, int cellX, int cellY, int spanX, int spanY) {
            this.screenId = screen;
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }

        private CellItem(long id, int itemType, long screenId, long containerId, int cellX, int cellY, int spanX, int spanY, int smartFolder) {
            this.id = id;
            this.itemType = itemType;
            this.screenId = screenId;
            this.containerId = containerId;
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
            this.smartFolder = smartFolder;
        }

        private CellItem(CellItem copy) {
            id = copy.id;
            itemType = copy.itemType;
            screenId = copy.screenId;
            containerId = copy.containerId;
            cellX = copy.cellX;
            cellY = copy.cellY;
            spanX = copy.spanX;
            spanY = copy.spanY;
            smartFolder = copy.smartFolder;
        }

        /**
         * Overwrites every field in place, so findFreeCell can keep one scratch object for the
         * whole search.
         */
        private void copyFrom(CellItem copy) {
            id = copy.id;
            itemType = copy.itemType;
            screenId = copy.screenId;
            containerId = copy.containerId;
            cellX = copy.cellX;
            cellY = copy.cellY;
            spanX = copy.spanX;
            spanY = copy.spanY;
            smartFolder = copy.smartFolder;
        }
    }
}
