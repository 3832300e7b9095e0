/*
 * Checks that a theme installed before start restyles the home screen: app icons, a replacement
 * Settings icon, the page dots and the open folder's panel and contents. queueTheme writes
 * solid-colour 16x16 PNGs and a resources.json that maps ids to files into the theme's folder,
 * then hands the package to ThemeHelper. The test also fills the desktop database with a folder
 * and shortcuts. Each assertion reads a drawable's centre pixel, so each theme image is recognised
 * by its colour.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.launcher3.dramerio.model.ThemePackage;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.selteno.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/** Native graphics, as the README's start runs: theme images are decoded from files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemedHomeScreenTest {

    /**
     * Each pair holds a resource id, which is also the PNG's file name, and the fill colour the
     * assertions use to tell the images apart.
     */
    private static final String[][] IMAGES = {
            {"iconback", "#0000FF"}, {"iconmask", "#000000"}, {"screennow", "#FF0000"},
            {"screenother", "#00FF00"}, {"appfunc_folderback", "#FFFF00"}, {"settings", "#FF00FF"}};

    /** A downloaded theme as the store leaves it in the themes folder, queued like the store does. */
    private static void queueTheme() throws Exception {
        // The folder name comes from the same package string passed to ThemePackage below, so the
        // two must stay in step.
        File dir = new File(ThemeHelper.getThemesDir(), ThemeHelper.toSafeName("com.example.theme.dots"));
        dir.mkdirs();
        StringBuilder resources = new StringBuilder("[");
        for (String[] image : IMAGES) {
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.parseColor(image[1]));
            try (FileOutputStream out = new FileOutputStream(new File(dir, image[0] + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The builder holds only "[" (length 1) until the first entry, so a comma goes before
            // every entry except the first.
            resources.append(resources.length() > 1 ? "," : "")
                    .append("{\"id\":\"").append(image[0]).append("\",\"type\":\"file\",\"value\":\"").append(image[0]).append(".png\"}");
        }
        try (FileWriter out = new FileWriter(new File(dir, "resources.json"))) {
            out.write(resources.append("]").toString());
        }
        ThemePackage theme = new ThemePackage("Dots", "com.example.theme.dots", null);
        ThemeHelper.installTheme(theme);
    }

    /**
     * Reads the middle pixel, for example (8, 8) of a 16x16 bitmap; the cast throws for any
     * drawable that is not a BitmapDrawable.
     */
    private static int centre(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void iconsPageDotsAndFolderPanelComeFromTheTheme() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomeScreen.freshPreferences(false);
        ComponentName mail = HomeScreen.installApp("com.example.mail", "Mail");
        ComponentName settings = HomeScreen.installApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), "Settings");
        // Two screen ids give two page dots: the asserts expect screennow (red) on dot 0 and
        // screenother (green) on dot 1.
        ScreenDb.saveScreenIds(context, java.util.Arrays.asList(0L, 1L));
        FolderInfo folder = new FolderInfo();
        folder.setTitle("Work");
        // Mail goes to cellX 1 and Settings to cellX 2 of row 0; the last shortcut uses folder.id
        // as its container to sit inside the folder.
        ScreenDb.addItemToDatabase(context, folder, LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 0, 0);
        ScreenDb.addItemToDatabase(context, new ShortcutInfo(new Intent(Intent.ACTION_MAIN).setComponent(mail), 0),
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 1, 0);
        ScreenDb.addItemToDatabase(context, new ShortcutInfo(new Intent(Intent.ACTION_MAIN).setComponent(settings), 0),
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 2, 0);
        ScreenDb.addItemToDatabase(context, new ShortcutInfo(new Intent(Intent.ACTION_MAIN).setComponent(mail), 0),
                folder.id, 0, 0, 0);
        queueTheme();

        Launcher launcher = HomeScreen.start();

        // the app's icon on the theme's back, cut away by its mask; the theme's own Settings icon
        assertEquals(Color.BLUE, centre(HomeScreen.cell(launcher, 1).icon.getDrawable()));
        assertEquals(Color.MAGENTA, centre(HomeScreen.cell(launcher, 2).icon.getDrawable()));
        ViewGroup dots = launcher.findViewById(R.id.page_indicator);
        assertEquals(Color.RED, centre(((ImageView) dots.getChildAt(0)).getDrawable()));
        assertEquals(Color.GREEN, centre(((ImageView) dots.getChildAt(1)).getDrawable()));

        HomeScreen.cell(launcher, 0).itemView.performClick();
        Folder open = launcher.getOpenFolder();
        assertEquals(Color.YELLOW, centre(open.getBackground()));
        android.support.v7.widget.RecyclerView contents = open.findViewById(R.id.folder_contents);
        // Both specs 0 mean UNSPECIFIED; the layout gives 1080x400 bounds so the list creates a
        // holder for position 0, the mail shortcut in the folder.
        contents.measure(0, 0);
        contents.layout(0, 0, 1080, 400);
        assertEquals(Color.BLUE, centre(((Launcher.ItemHolder) contents.findViewHolderForAdapterPosition(0)).icon.getDrawable()));
    }
}
