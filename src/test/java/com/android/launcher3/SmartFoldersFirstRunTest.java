/*
 * Covers the smart-folder setup for a new user in three ways. The first test runs the whole first
 * run, from installed apps to category folders with ad shortcuts and a resized icon on disk. The
 * second covers the progress reports one download gives to listeners registered under its URL. The
 * third covers ItemPlacer's search for free desktop cells. The first two poll while moving the
 * main looper because the work finishes in the background.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.timmystudios.model.smart_folders.SmartFolderAd;
import com.android.launcher3.timmystudios.utilities.smartfolders.ItemPlacer;
import com.dramerio.network.FileDownloader;
import com.dramerio.network.ServiceFactory;
import com.dramerio.network.interceptor.DownloadProgressInterceptor;
import com.dramerio.network.model.CacheFile;
import com.dramerio.network.progress.TimedSink;
import com.dramerio.network.progress.TimedSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class SmartFoldersFirstRunTest {

    @Test
    public void newUserGetsCategoryFoldersInTheBottomRowsWithAppsAndAds() {
        Context context = RuntimeEnvironment.getApplication();
        HomeScreen.freshPreferences(true);
        HomeScreen.installApp("com.whatsapp", "WhatsApp");
        HomeScreen.installApp("com.instagram.android", "Instagram");
        HomeScreen.installApp("com.android.deskclock", "Clock");

        Launcher launcher = HomeScreen.start();
        // Up to 50 rounds of 200 ms of main-looper time, so at most 10 s of simulated time; the
        // assert below fails if the flag never got set.
        for (int i = 0; i < 50 && !AppPreferences.isSmartFoldersFetchedAndApplied(); i++) {
            HomeScreen.idle(200);
        }
        assertTrue(AppPreferences.isSmartFoldersFetchedAndApplied());

        DeviceProfile grid = LauncherAppState.getInstance().getDeviceProfile();
        Map<String, FolderInfo> shown = new HashMap<>();
        // Positions run row by row, so p sits at row p / countX; with countX 4 and countY 5, p =
        // 17 is row 4, which passes the check that the row is at least 3.
        for (int p = 0; p < grid.countX * grid.countY; p++) {
            Launcher.ItemHolder cell = HomeScreen.cell(launcher, p);
            // Only cells with a non-empty label count, and each such cell is cast to FolderInfo.
            if (cell.label.getText() != null && cell.label.getText().length() > 0) {
                FolderInfo folder = (FolderInfo) ((Launcher.ItemAdapter) launcher.getDesktopView().getAdapter()).getItem(p);
                shown.put(cell.label.getText().toString(), folder);
                // The message names the row, so a failure shows where a folder landed too high.
                assertTrue("row " + p / grid.countX, p / grid.countX >= grid.countY - 2);
            }
        }
        // Google has no installed app and is left out
        assertEquals(2, shown.size());
        List<ShortcutInfo> social = shown.get("Social").contents;
        assertEquals(3, social.size());
        // The two app shortcuts come before the ad shortcut.
        assertEquals("com.instagram.android", social.get(0).intent.getComponent().getPackageName());
        assertEquals("com.whatsapp", social.get(1).intent.getComponent().getPackageName());
        ShortcutInfo ad = social.get(2);
        assertEquals("Chat", ad.title);
        // The ad's target travels as the KEY_DEEP_LINK string extra, not as the intent's
        // component.
        assertEquals("market://details?id=org.telegram.messenger", ad.intent.getStringExtra("KEY_DEEP_LINK"));
        // each shortcut has its own cell in the folder
        assertEquals(2, ad.cellX + ad.cellY * grid.countX);
        assertEquals(1, shown.get("Tools").contents.size());
        // the ad icon was downloaded from the stand-in server and resized to the icon size
        File icon = new File(new File(context.getFilesDir(), "ad_icons"), String.valueOf(SmartFolderAd.iconFileName(ad.iconUrl)));
        assertTrue(icon.exists());
        assertEquals(grid.iconSize, android.graphics.BitmapFactory.decodeFile(icon.getPath()).getWidth());
    }

    @Test
    public void anIconDownloadTellsItsProgressToTheListenersOfItsUrl() {
        // The cdn.example system property supplies the base URL; both listeners return this same
        // URL as their title or label.
        final String url = System.getProperty("cdn.example") + "files/ad_chat.png";
        // Each array keeps the last min and max reported; after a finished download all four must
        // equal the file size.
        final long[] read = {0, 0};
        final long[] saved = {0, 0};
        TimedSource reading = new TimedSource() {
            @Override
            public void setRange(long min, long max) {
                read[0] = min;
                read[1] = max;
            }

            @Override
            public String getTitle() {
                return url;
            }
        };
        TimedSink saving = new TimedSink() {
            @Override
            public void setSpan(long min, long max) {
                saved[0] = min;
                saved[1] = max;
            }

            @Override
            public String getLabel() {
                return url;
            }
        };
        // Both registrations are static, so the finally block removes them even when an assertion
        // fails.
        DownloadProgressInterceptor.addListener(reading);
        FileDownloader.addListener(saving);
        try {
            String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
            // test() subscribes at once and records emissions; the loop idles until one CacheFile
            // arrives or 50 rounds pass.
            TestObserver<CacheFile> download = ServiceFactory.download(url, url, dir, "chat.png").test();
            for (int i = 0; i < 50 && download.valueCount() == 0; i++) {
                HomeScreen.idle(200);
            }
            long size = download.values().get(0).getFile().length();
            assertTrue(size > 0);
            assertEquals(size, read[0]);
            assertEquals(size, read[1]);
            assertEquals(size, saved[0]);
            assertEquals(size, saved[1]);
        } finally {
            DownloadProgressInterceptor.removeListener(reading);
            FileDownloader.removeListener(saving);
        }
    }

    @Test
    public void itemPlacerTakesTheFirstFreeCellAndAddsAScreenWhenFull() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceProfile grid = new DeviceProfile(context);
        // Only the last two rows are allowed, passed to placeItem as minRow.
        int minRow = grid.countY - 2;
        // a 2-cell wide item already sits at the start of the allowed rows
        ShortcutInfo wide = new ShortcutInfo(new Intent(Intent.ACTION_VIEW), 0);
        wide.spanX = 2;
        // The wide item at column 0 of minRow on screen 0 covers columns 0 and 1, so the first
        // free cell is column 2.
        ScreenDb.addItemToDatabase(context, wide, LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 0, minRow);

        ItemPlacer.CellItem first = ItemPlacer.placeItem(context, new FolderInfo(), -1, -1, minRow, -1, -1, -1, -1, -1);
        assertEquals(0, first.screenId);
        assertEquals(2, first.cellX);
        assertEquals(minRow, first.cellY);

        // The two allowed rows hold 2 * countX cells, and the wide item takes 2 and first takes 1;
        // with countX 4 that leaves 5, after which screen 0 is full.
        int free = 2 * grid.countX - 3;
        for (int i = 0; i < free; i++) {
            ItemPlacer.placeItem(context, new FolderInfo(), -1, -1, minRow, -1, -1, -1, -1, -1);
        }
        // With no free cell left, the next item goes to a new screen at column 0 of minRow, so two
        // screen ids are stored.
        ItemPlacer.CellItem overflow = ItemPlacer.placeItem(context, new FolderInfo(), -1, -1, minRow, -1, -1, -1, -1, -1);
        assertTrue(overflow.screenId > 0);
        assertEquals(0, overflow.cellX);
        assertEquals(minRow, overflow.cellY);
        assertEquals(2, ScreenDb.getScreenIds(context).size());
    }
}
