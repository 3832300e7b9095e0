/*
 * Keeps the launcher's active theme in a static field and resolves it lazily from the stored theme
 * id and the theme history, falling back to a history entry marked default and then to a generic
 * theme keyed by the launcher package. applyTheme loads a theme through a callback, then persists
 * it, clears the cached font and theme data, broadcasts a theme change and may apply the theme's
 * wallpaper before posting the caller's callback to the main looper. The other helpers read font,
 * colour, opacity and size values through getCurrentTheme and AppPreferences. They also prune
 * history entries whose package and source file are both gone, and fill a component-to-drawable
 * map from an asset in a background task.
 */
package com.android.launcher3.dramerio.utilities;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.dramerio.model.FontItem;
import com.android.launcher3.dramerio.model.ThemePackage;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;

import util.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeHelper {

    /**
     * Null means not yet resolved: getCurrentTheme fills it, and it treats a null value as the
     * signal to clear the theme cache and schedule a desktop reload.
     */
    private static ThemePackage currentTheme = null;

    /**
     * isThemePackage matches with contains, so a prefix can appear anywhere in a package name, not
     * only at its start.
     */
    public static String[] themePrefixes = {"go.launcherex.theme."};
    /**
     * Matched by substring in isOwnWallpaperPackage, so any package name that contains one of
     * these entries counts.
     */
    public static String[] ownWallpaperPackages = {"com.buongiorno", "com.clockliveart", "com.livetmestudios", "com.livewallpaper", "com.mangoappst",
            "com.selteno", "com.tmeliveclockapps", "com.tmestudios", "com.tmestudiosclocks", "com.livewallpaper.for", "com.livewallpaper.tme",
            "com.dramerio.livewallpaper", "com.tme.livewp", "com.tme.lwp", "com.tmestudios.frozen"};

    //maps components patterns to their drawables
    //components[component] = drawable
    public static HashMap<String, String> componentDrawables = new HashMap<String, String>();
    /**
     * Filled by getCurrentFont() from the font chosen in this process, else from preferences
     * while null. While no font is stored, the theme's own typeface is used.
     */
    public static FontItem cachedFont;

    /**
     * The context is stored in ApplicationManager first because the task reads its assets through
     * ApplicationManager.getAppContext(); onComplete runs from onPostExecute once the map is
     * filled.
     */
    public static void loadComponentsAsync(Context context, Runnable onComplete) {
        ApplicationManager.setAppContext(context);
        new ComponentLoadTask(onComplete).execute();
    }

    public static void applyTheme(final Context context, final ThemePackage theme, final Runnable onComplete) {

        if (theme != null) {

            // Everything below runs only when the theme reports it is loaded; the themeId argument
            // is not used.
            theme.loadWithCallback(context, new ThemePackage.OnLoadedListener() {
                @Override
                public void onLoaded(String themeId) {

                    // A loaded theme without an icon override counts as a failure: only the
                    // callback and a toast are posted, and no stored theme, font or history
                    // changes.
                    if (!theme.hasIconOverride()) {

                        new Handler(Looper.getMainLooper()).post(onComplete);

                        //show msg to user
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(context, "Theme could not be applied", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {

                        //make it current theme
                        currentTheme = theme;

                        //persist it
                        AppPreferences.setCurrentTheme(currentTheme.getKey());

                        //if typeface different, remove preference font
                        if (currentTheme.getTypeface() != Typeface.DEFAULT) {
                            AppPreferences.setCurrentFont(null);
                            cachedFont = null;
                        }

                        //store theme text color
                        try {
                            // Any exception here is swallowed, which leaves the previously stored
                            // font colour in place.
                            int themeTextColor = currentTheme.getColor(currentTheme.appsFolderTextColor.key);
                            AppPreferences.setFontColor(themeTextColor);
                        } catch (Exception ex) {
                        }

                        //add to history to help "installed/available" theme check
                        if (!(context.getPackageName().equalsIgnoreCase(currentTheme.getKey()))) {
                            AppPreferences.addThemeToHistory(currentTheme);
                        }

                        //clear cached theme data
                        LauncherState.themeCache = null;

                        //notify components that theme has changed
                        Intent intent = new Intent(Launcher.ACTION_THEME_CHANGED);
                        context.sendBroadcast(intent);

                        //apply wallpaper if first time
                        boolean applyWallpaper = true;
                        // On a first apply, a pending package that is also the current live
                        // wallpaper suppresses the theme wallpaper and is cleared. The first-apply
                        // flag is then not cleared, because clearFirstWallpaperApply only runs in
                        // the wallpaper branch below.
                        if (AppPreferences.isFirstWallpaperApply()) {
                            // The cast requires the application context to be an
                            // ApplicationManager, or it throws ClassCastException.
                            ApplicationManager appMgr = (ApplicationManager) context.getApplicationContext();
                            String wpPkg = appMgr.getPendingPackage();
                            if (wpPkg != null) {
                                if (isWallpaperPackage(context, wpPkg)) {
                                    applyWallpaper = false;
                                    appMgr.setPendingPackage(null);
                                }
                            }
                        }

                        if (applyWallpaper) {

                            //clear new install preference and apply wallpaper
                            AppPreferences.clearFirstWallpaperApply();
                            // The caller's callback waits until the theme wallpaper is applied;
                            // WallpaperSetter already calls back on the main looper, and the
                            // callback is posted there once more.
                            theme.applyWallpaper(context, new WallpaperSetter.WallpaperCallback() {
                                @Override
                                public void onComplete() {
                                    if (onComplete != null) {
                                        new Handler(Looper.getMainLooper()).post(onComplete);
                                    }
                                }
                            });

                        } else {

                            //execute on theme complete
                            if (onComplete != null) {
                                new Handler(Looper.getMainLooper()).post(onComplete);
                            }
                        }
                    }
                }
            });
        } else {

            // A null theme changes no state and only posts the callback.
            if (onComplete != null) {
                new Handler(Looper.getMainLooper()).post(onComplete);
            }
        }
    }

    public static void applyThemeFromPackage(String themeId, String themeName, String packageSource) {
        // A null packageSource gives a theme with no source file.
        ThemePackage themePkg = new ThemePackage(themeName, themeId, (packageSource != null) ? new File(packageSource) : null);
        installTheme(themePkg);
    }

    /**
     * Only installed themes are recorded; currentTheme is not changed, so getCurrentTheme keeps
     * returning an already resolved theme until that field is reset to null.
     */
    public static void installTheme(ThemePackage themePkg) {
        if ((themePkg != null) && themePkg.isInstalled()) {
            AppPreferences.setCurrentTheme(themePkg.getKey());
            AppPreferences.addThemeToHistory(themePkg);
            AppPreferences.setThemeToLoad(themePkg);
        }
    }

    public static ThemePackage getCurrentTheme() {

        //if current theme loaded, return it
        String currentThemeId = AppPreferences.getCurrentTheme();
        // Decided before resolution, so the reload below only happens when this call resolved the
        // theme itself.
        boolean reloadIcons = (currentTheme == null);

        //otherwise load it
        ThemePackage defaultTheme = null;
        // The history is searched only when nothing is resolved yet and a non-empty id is stored;
        // keys match case-insensitively. The loop stops at the first match, so default entries
        // after it are never seen, and among those seen the last one wins. Example: history
        // [A(default), B(default), C] with stored id "c" gives C, while stored id "x" gives B.
        // With no stored id, resolution goes straight to the generic theme.
        if ((currentTheme == null) && (currentThemeId != null) && (currentThemeId.length() > 0)) {

            ArrayList<ThemePackage> histThemeList = AppPreferences.getThemeHistory();
            for (ThemePackage histTheme : histThemeList) {

                if (histTheme.getKey().equalsIgnoreCase(currentThemeId)) {
                    currentTheme = histTheme;
                    break;
                } else if (histTheme.isDefault) {
                    defaultTheme = histTheme;
                }
            }
        }

        //if current theme still not loaded, load default theme
        if ((currentTheme == null) && (defaultTheme != null)) {
            currentTheme = defaultTheme;
        }

        //if still not found, just create generic theme
        if (currentTheme == null) {
            // The generic fallback has an empty name and the launcher package as its key.
            currentTheme = new ThemePackage("", ApplicationManager.getInstance().getPackageName(), null);
        }

        //if reloading, trigger desktop reload
        if (reloadIcons) {
            // The desktop reload is posted only when a launcher exists, is not finishing and has a
            // desktop view; the cache is cleared either way.
            LauncherState.themeCache = null;
            if ((Launcher.getLauncher() != null) && !Launcher.getLauncher().isFinishing() && (Launcher.getLauncher().getDesktopView() != null)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Launcher.getLauncher().reloadDesktop();
                    }
                });
            }
        }

        return currentTheme;
    }

    public static boolean isPackageInstalled(String packageName) {
        return (getAppInfo(packageName) != null);
    }

    public static ApplicationInfo getAppInfo(String packageName) {

        // A null or empty name, or any lookup exception (logged), yields null.
        if ((packageName != null) && (packageName.length() > 0)) {

            try {
                return ApplicationManager.getAppContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (Exception ex) {
                Logger.error("Package not found * " + ex.getMessage());
            }
        }

        return null;
    }

    public static boolean isWallpaperPackage(Context context, String packageName) {
        // WallpaperManager returns null info when the current wallpaper is not a live wallpaper,
        // so a static wallpaper always gives false.
        WallpaperInfo wp = WallpaperManager.getInstance(context).getWallpaperInfo();
        if (wp != null) {
            return packageName.equals(wp.getPackageName());
        }
        return false;
    }

    public static boolean isPackageAvailable(String packageName) {
        // Same check as isPackageInstalled.
        return isPackageInstalled(packageName);
    }

    public static boolean fileExists(File file) {
        return ((file != null) && file.exists());
    }

    public static String toSafeName(String str) {
        if (str != null) {
            // Example: "com.a.b" becomes "com_a_b".
            return str.replace(".", "_");
        } else {
            return null;
        }
    }

    public static boolean isThemePackage(ApplicationInfo pkg) {
        for (String themePrefix : themePrefixes) {
            if (pkg.packageName.contains(themePrefix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOwnWallpaperPackage(ApplicationInfo pkg) {
        for (String ownPkg : ownWallpaperPackages) {
            if (pkg.packageName.contains(ownPkg)) {
                return true;
            }
        }
        return false;
    }

    public static File getThemesDir() {
        // Only builds the path under the app files directory; nothing here creates the directory.
        return new File(ApplicationManager.getInstance().getFilesDir(), "themes");
    }

    public static void removeUnusedThemes(final Context context) {

        try {

            boolean activeThemeRemoved = false;

            //get history list and remove unavailable themes
            ArrayList<ThemePackage> histList = AppPreferences.getThemeHistory();
            Iterator<ThemePackage> itr = histList.iterator();
            while (itr.hasNext()) {

                ThemePackage histTheme = itr.next();

                //check if installed or available, if so, continue
                if (!histTheme.isDefault
                        && !isPackageAvailable(histTheme.packageName)
                        && !fileExists(histTheme.getSourceFile())) {

                    //clean up
                    if (histTheme.getSourceFile() != null) {
                        LauncherState.deleteFile(histTheme.getSourceFile());
                    }

                    //track if the active theme is removed
                    if (getCurrentTheme().getKey().equalsIgnoreCase(histTheme.getKey())) {
                        activeThemeRemoved = true;
                    }

                    //remove it
                    itr.remove();
                }
            }

            //update history
            AppPreferences.setThemeHistory(histList);

            //check if we need to reset theme to default
            if (activeThemeRemoved) {

                //reset theme w/ default theme
                currentTheme = null;
                applyTheme(context, getCurrentTheme(), new Runnable() {

                    @Override
                    public void run() {

                        //notify all components something happened
                        Intent intent = new Intent(Launcher.ACTION_THEME_CHANGED);
                        // A second ACTION_THEME_CHANGED broadcast, on top of the one applyTheme
                        // sends on success.
                        context.sendBroadcast(intent);
                    }
                });
            }

        } catch (Exception ex) {
            // An exception inside the loop skips setThemeHistory, so no removals reach preferences
            // in that case.
            Logger.error(ex.getMessage());
        }
    }

    public static int getCurrentFontColor() {

        //get current font color
        int fontColor = AppPreferences.getFontColor();
        // A stored colour of 0 counts as unset, so fully transparent black cannot be kept as an
        // explicit choice.
        if (fontColor == 0) {
            fontColor = getCurrentTheme().appsFolderTextColor.getColor();
        }
        return fontColor;
    }

    public static int getCurrentOverlayColor() {
        return getCurrentTheme().colorOverlay.getColor();
    }

    public static float getThemeOpacity() {

        //get opacity
        int opacity = getCurrentTheme().transparencyPercentage.getInteger();
        // Clamps the percentage to 0..100, turns it into an opacity ratio and keeps at least 0.5.
        // Examples: 30 gives 0.7, 80 gives 0.2 which becomes 0.5, 150 becomes 100 and then 0.5,
        // and -20 becomes 0 and then 1.0.
        opacity = (opacity > 100) ? 100 : opacity;
        opacity = (opacity < 0) ? 0 : opacity;

        float opacityRatio = (float) (100 - opacity) / 100;

        return Math.max(opacityRatio, 0.50f);
    }

    public static int getFontSizePx(int size) {

        float fontScale = ApplicationManager.getAppContext().getResources().getDisplayMetrics().scaledDensity;
        // Looks up a dimen named "font_size" plus the number, falling back to font_size1 when no
        // such resource exists.
        int resId = ApplicationManager.getAppContext().getResources().getIdentifier("font_size" + size, "dimen", ApplicationManager.getAppContext().getPackageName());

        int fontSize = (int) ApplicationManager.getAppContext().getResources().getDimension(R.dimen.font_size1);
        if (resId > 0) {
            fontSize = (int) ApplicationManager.getAppContext().getResources().getDimension(resId);
        }

        if (fontScale != 0) {
            // getDimension returns pixels, and dividing by scaledDensity turns the result into
            // scaled-pixel units, truncated to int. Example: "font_size3" at 42px with
            // scaledDensity 3.0 gives 14.
            fontSize /= fontScale;
        }

        Logger.log("TEXT SIZE = " + fontSize);
        return fontSize;
    }

    public static int getCurrentFontSize() {
        int fontSize = AppPreferences.getFontSize();
        return getFontSizePx(fontSize);
    }

    public static Typeface getCurrentFont() {

        // A font chosen in this process (kept by AppPreferences.setCurrentFont) replaces the cache.
        if (FontHolder.currentFont != null) {
            // A font chosen in this process wins over any cached value; preferences are only read
            // while both are null.
            cachedFont = FontHolder.currentFont;
        }
        if (cachedFont == null) {
            cachedFont = AppPreferences.getCurrentFont();
        }

        // Without a stored font, the theme's typeface is used.
        return (cachedFont != null) ? cachedFont.getTypeface(ApplicationManager.getAppContext()) : getCurrentTheme().getTypeface();
    }

    //--------------------------------------------------------------- COMPONENT LOAD TASK ----------------------------------------------------------------------

    public static class ComponentLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * May be null; it is then skipped.
         */
        Runnable onLoaded;

        public ComponentLoadTask(Runnable onLoaded) {
            this.onLoaded = onLoaded;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The map is cleared first, so until the task finishes it is empty or partly filled.
            componentDrawables.clear();

            //read from assets
            try {
                // Only the root of the assets is listed; without components.json the map stays
                // empty.
                List<String> list = Arrays.asList(ApplicationManager.getAppContext().getResources().getAssets().list(""));
                if (list.contains("components.json")) {
                    InputStream jsonFile = ApplicationManager.getAppContext().getResources().getAssets().open("components.json");
                    parseComponents(jsonFile);
                }
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }

            //print to log
            for (String comp : componentDrawables.keySet()) {
                Logger.log("components[" + comp + "] = " + componentDrawables.get(comp));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask runs onPostExecute on the main thread, so onLoaded runs there.
            super.onPostExecute(result);

            if (onLoaded != null) {
                onLoaded.run();
            }
        }

        /**
         * read comps data into memory
         */
        void parseComponents(InputStream jsonFile) {

            if (jsonFile != null) {

                try {

                    // The whole file is read into one string; InputStreamReader without a charset
                    // uses the platform default, which is UTF-8 on Android.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(jsonFile));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append('\n');
                    }
                    String response = builder.toString();

                    //read comp key + values
                    JSONArray root = new JSONArray(response);
                    if (root != null) {
                        for (int rootNdx = 0, maxNdx = root.length(); rootNdx < maxNdx; rootNdx++) {
                            JSONObject obj = root.getJSONObject(rootNdx);
                            componentDrawables.put(obj.getString("component"), obj.getString("drawable"));
                        }
                    }

                } catch (Exception ex) {
                    Logger.error(ex.getMessage());
                } finally {
                    try {
                        // The stream is closed whether or not parsing succeeded, and errors from
                        // close are ignored.
                        jsonFile.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }
}
