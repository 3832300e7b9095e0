/*
 * Checks that the desktop is built from favourites stored before the launcher starts. Screen 0
 * holds a folder and a shortcut, and a second shortcut sits inside the folder. A badge count
 * arrives by broadcast, and the badge and font color settings are set. The settings are then
 * changed and the theme-changed broadcast is sent, after which the desktop must show the new color
 * and no badge. Finally the folder is opened and the launcher switches to the empty second screen.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.android.launcher3.dramerio.utilities.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DesktopFavouritesTest {

    @Test
    public void desktopShowsFavouritesWithThemeLabelsBadgesAndReloadsOnThemeChange() {
        Context context = RuntimeEnvironment.getApplication();
        HomeScreen.freshPreferences(false);
        ComponentName mail = HomeScreen.installApp("com.example.mail", "Mail");
        // Two screen ids, 0 and 1, so showScreen(1) has a screen to switch to.
        ScreenDb.saveScreenIds(context, Arrays.asList(0L, 1L));
        FolderInfo folder = new FolderInfo();
        folder.setTitle("Work");
        // The folder is saved first because the shortcut inside it uses folder.id as its
        // container.
        ScreenDb.addItemToDatabase(context, folder, LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 0, 0);
        // Cell (1, 1) of screen 0 is adapter position countX + 1 in row order; with countX 4 that
        // is position 5.
        ScreenDb.addItemToDatabase(context, new ShortcutInfo(new Intent(Intent.ACTION_MAIN).setComponent(mail), 0),
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 1, 1);
        ScreenDb.addItemToDatabase(context, new ShortcutInfo(new Intent(Intent.ACTION_MAIN).setComponent(mail), 0),
                folder.id, 0, 0, 0);
        // the badge broadcast an app sends, received by the manifest's BadgeBroadcastReceiver
        context.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count_package_name", mail.getPackageName())
                .putExtra("badge_count_class_name", mail.getClassName())
                .putExtra("badge_count", 4));
        AppPreferences.setBadgesEnabled(true);
        AppPreferences.setFontColor(Color.YELLOW);

        Launcher launcher = HomeScreen.start();
        int countX = LauncherAppState.getInstance().getDeviceProfile().countX;
        Launcher.ItemHolder folderCell = HomeScreen.cell(launcher, 0);
        Launcher.ItemHolder appCell = HomeScreen.cell(launcher, countX + 1);
        assertEquals("Work", folderCell.label.getText().toString());
        assertEquals("Mail", appCell.label.getText().toString());
        assertEquals(View.VISIBLE, appCell.badge.getVisibility());
        assertEquals("4", appCell.badge.getText().toString());
        assertEquals(Color.YELLOW, appCell.label.getCurrentTextColor());

        // the font settings send the theme broadcast after a change
        AppPreferences.setFontColor(Color.CYAN);
        AppPreferences.setBadgesEnabled(false);
        context.sendBroadcast(new Intent(Launcher.ACTION_THEME_CHANGED));
        HomeScreen.idle(200);
        // The holder is fetched again because the reload may have bound a new one.
        appCell = HomeScreen.cell(launcher, countX + 1);
        assertEquals(Color.CYAN, appCell.label.getCurrentTextColor());
        assertEquals(View.GONE, appCell.badge.getVisibility());

        // the folder opens with its shortcut; the second screen is empty
        folderCell = HomeScreen.cell(launcher, 0);
        folderCell.itemView.performClick();
        assertEquals(1, launcher.getOpenFolder().getInfo().contents.size());
        launcher.showScreen(1);
        // Position countX + 1 on screen 1 holds no item, so its label is empty.
        assertEquals("", HomeScreen.cell(launcher, countX + 1).label.getText().toString());
    }
}
