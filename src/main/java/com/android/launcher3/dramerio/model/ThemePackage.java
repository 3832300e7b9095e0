/*
 * Describes one launcher theme and reads its assets from one of two sources: a directory on disk
 * described by a resources.json list, or another installed application's Resources looked up by
 * name. initialize picks the source in this order: an existing explicit file, then a folder under
 * the themes directory named from the package, then an installed package. loadAsync runs
 * ThemeLoadTask, which extracts a non-directory theme file, points themeFile at the resulting
 * directory and fills resourceList. The typed getters first remap the key through
 * ThemeHelper.componentDrawables, then branch on isDirectorySource versus isResourceBased.
 * ThemeItem fields wrap one key each and fall back to the launcher's own resources, while toJSON
 * and fromJSON carry the state through storage.
 */
package com.android.launcher3.dramerio.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.launcher3.dramerio.utilities.ThemeExtractor;
import com.android.launcher3.dramerio.utilities.ThemeHelper;
import com.android.launcher3.dramerio.utilities.WallpaperSetter;
import com.google.gson.annotations.SerializedName;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import util.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemePackage extends StoreItem {

    /**
     * Items built with one argument have defaultResId 0, so their ThemeItem getters return null, 0
     * or -1 when the theme lacks the key; items given a launcher resource id fall back to that
     * resource instead.
     */
    public ThemeItem iconMask = new ThemeItem("iconmask");

    public ThemeItem iconBack = new ThemeItem("iconback");

    public ThemeItem iconUpon = new ThemeItem("iconupon");

    /**
     * The page indicator items fall back to the launcher's own indicator drawables through
     * ThemeItem.getDrawable or getBitmap.
     */
    public ThemeItem screenNow = new ThemeItem("screennow", R.drawable.ic_pageindicator_current);

    public ThemeItem screenOther = new ThemeItem("screenother", R.drawable.ic_pageindicator_current_folder);


    public ThemeItem appFuncMenuBg = new ThemeItem("appfunc_menu_bg_v", R.drawable.all_apps_search_bg);

    /**
     * This key is read by applyWallpaper and is the preview fallback for any type other than 2 and
     * 3.
     */
    public ThemeItem defaultWallpaper = new ThemeItem("default_wallpaper");

    /**
     * Used as the preview fallback when type is 2.
     */
    public ThemeItem bg1024 = new ThemeItem("bg_1_bg_1024");

    /**
     * This key is used as a plain file name, not as a resourceList id: getTypeface looks for it
     * directly in the theme directory or at the root of the package assets.
     */
    public ThemeItem fontFile = new ThemeItem("font_typeface.ttf");

    public ThemeItem fontSize = new ThemeItem("font_size");


    public ThemeItem appsFolderTextColor = new ThemeItem("appsFolderTextColor", R.color.appsFolderTextColor);

    public ThemeItem colorOverlay = new ThemeItem("color_overlay", R.color.color_overlay);
    /**
     * Read through ThemeItem.getInteger, so a theme without this integer yields the launcher's own
     * integer resource.
     */
    public ThemeItem transparencyPercentage = new ThemeItem("transparency_percentage", R.integer.transparency_percentage);

    public ThemeItem appFuncFolderBack = new ThemeItem("appfunc_folderback", R.drawable.quantum_panel);

    public ThemeItem dHome = new ThemeItem("d_home", R.drawable.all_apps_button_icon);

    /**
     * Used as the preview fallback when type is 3.
     */
    public ThemeItem background = new ThemeItem("bg");


    /** The file/folder that the theme was extracted to / or is in */
    @SerializedName(value = "sourceFile")
    private File    themeFile;

    /**
     * Set by setThemePackage or setResources; the theme counts as resource based only while this
     * is non-null and themeFile is null.
     */
    private Resources   resources;

    /**
     * Cached by the first getTypeface call and never cleared, so a source set or loaded later does
     * not change the returned font.
     */
    private Typeface    typeface;

    /**
     * Written and read by toJSON and fromJSON under the same name; the annotation gives the same
     * name for Gson.
     */
    @SerializedName(value = "isDefault")
    public boolean isDefault = false;

    /**
     * Resource list from the theme / json
     */
    @SerializedName(value = "resourceList")
    public HashMap<String, ResourceValue> resourceList = new HashMap<String, ResourceValue>();

    /**
     * Stored on the instance rather than on the task, so a second loadWithCallback before a load
     * finishes replaces the listener the first task will call.
     */
    OnLoadedListener callback;

    /**
     * Leaves name, package and source unset, so neither isDirectorySource nor isResourceBased
     * holds until fromJSON or a setter supplies a source.
     */
    public ThemePackage() {
    }


    public ThemePackage(String name, String packageName, File themeFile) {
        initialize(name, packageName, themeFile);
    }

    /**
     * Creates a new ThemePackage using information from a StoreItem
     */
    public static ThemePackage fromInfo(StoreItem item) {
        // Passing a null file makes initialize fall through to the downloaded folder or the
        // installed package; the remaining StoreItem fields are then copied by hand.
        ThemePackage theme = new ThemePackage(item.name, item.packageName, null);
        theme.id = item.id;
        theme.downloadUrl = item.downloadUrl;
        theme.previews = item.previews;
        theme.type = item.type;
        theme.marketUrl = item.marketUrl;
        theme.category = item.category;
        return theme;
    }

    /**
     * Sets exactly one source at most; if none of the three checks succeeds, the theme has neither
     * themeFile nor resources, and every typed getter returns null or throws.
     */
    public void initialize(String name, String packageName, File themeFile) {
        // Set the name and package
        this.name = name;
        this.packageName = packageName;

        // Set the themes location
        File packFile = new File(ThemeHelper.getThemesDir(), ThemeHelper.toSafeName(packageName));

        // An explicit existing file wins over a downloaded folder, which wins over the installed
        // package; only the last branch loads Resources.
        if (ThemeHelper.fileExists(themeFile)) { // Theme file is set and
            // exists
            this.themeFile = themeFile;
        } else if (packageName != null && packageName.length() > 0 && packFile != null && packFile.exists()) {
            // Use downloaded theme
            this.themeFile = packFile;
        } else if (ThemeHelper.isPackageInstalled(packageName)) {
            // Use installed theme resources
            setThemePackage(packageName);
        }

        // Runs after the source is chosen and only changes the name when it is null or empty.
        resolveName();
    }

    /**
     * Attempts to get the theme name if it is empty
     */
    void resolveName() {
        if (name == null || name.length() == 0) {
            // When getAppInfo returns null the name stays empty, and the label comes from the
            // package manager of the application-wide instance.
            ApplicationInfo i = ThemeHelper.getAppInfo(packageName);
            if (i != null) {
                name =
                        ApplicationManager.getInstance().getPackageManager().getApplicationLabel(i).toString();
            }
        }
    }

    /**
     * Identity precedence is package name, then source path, then a positive id; for example a
     * theme with no package, file /data/t and id 7 yields "/data/t", and one with no package, no
     * file and id 0 yields "".
     */
    public String getKey() {
        // If we have a package name use it
        if (packageName != null) {
            return packageName;
        } else if (themeFile != null) {
            return themeFile.getAbsolutePath();
        } else if (id > 0) {
            return String.valueOf(id);
        }
        // We have no id yet
        return "";
    }

    /**
     * packageName is set even when the lookup fails; in that case the error is logged and
     * resources keep their previous value, and a null or empty name leaves resources untouched.
     */
    public ThemePackage setThemePackage(String pack) {
        Logger.debug("setting theme = " + pack);
        packageName = pack;

        try {
            if (pack != null && pack.length() > 0) {
                setResources(ApplicationManager.getInstance().getPackageManager().getResourcesForApplication(pack));
                Logger.debug("*** theme found");
            }
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
        return this;
    }

    /**
     * Does not clear themeFile, so a theme that also has a source file still reads from the file
     * system.
     */
    public ThemePackage setResources(Resources resources) {
        this.resources = resources;
        return this;
    }

    public ThemePackage setSourcePath(String path) {
        return setSourceFile(new File(path));
    }

    /**
     * Setting any file here makes isResourceBased false even if resources are loaded.
     */
    public ThemePackage setSourceFile(File themeFile) {
        this.themeFile = themeFile;
        return this;
    }

    public File getSourceFile() {
        return themeFile;
    }

    /**
     * Loads the theme asynchronously
     * 
     * @param context : The context loading this theme
     */
    public void loadAsync(Context context) {
        // Each call starts a new task on the AsyncTask executor, and that task rewrites themeFile
        // and resourceList of this instance off the UI thread.
        ThemeLoadTask task = new ThemeLoadTask(context);
        task.execute();
    }

    public void loadWithCallback(Context context, OnLoadedListener callback) {
        this.callback = callback;
        loadAsync(context);
    }

    /**
     * Returns null for a null key, a missing key or a null list, which the typed parsers then
     * treat as not found.
     */
    public ResourceValue getResource(String key) {
        ResourceValue value = null;
        if (resourceList != null && key != null && resourceList.containsKey(key)) {
            value = resourceList.get(key);
        }
        return value;
    }

    /**
     * Only entries of type "file" resolve, and only for a directory source; any other case yields
     * null.
     */
    public File resourceFile(ResourceValue resource) {
        File result = null;
        if (isDirectorySource() && resource != null &&
                resource.isType("file")) {
            result = fileInTheme(resource.value);
        }
        return result;
    }

    /**
     * Guards against entries that leave the theme folder. For themeFile /t and relativePath
     * "../x.png" the canonical path /x.png does not start with "/t/", so null is returned; the
     * appended separator also stops a sibling such as /t2/a.png from matching "/t". An IOException
     * while canonicalizing also yields null.
     */
    private File fileInTheme(String relativePath) {
        File file = new File(themeFile, relativePath);
        try {
            String base = themeFile.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException ex) {
            Logger.error(ex.getMessage());
        }
        return null;
    }

    /**
     * A missing or non-integer entry throws; a value that is not a number lets Integer.parseInt's
     * NumberFormatException propagate, so the initial -1 is never returned.
     */
    public int parseInteger(ResourceValue resource) throws Exception {
        int result = -1;
        if (resource != null && resource.isType("integer")) {
            result = Integer.parseInt(resource.value);
        } else {
            throw new Exception("Integer not found");
        }
        return result;
    }

    public String resolvePath(String key) {
        String path = null;

        // Keys present in componentDrawables are replaced by their mapped name before lookup;
        // other keys pass through unchanged. The same remap opens each typed getter.
        if (ThemeHelper.componentDrawables != null &&
                ThemeHelper.componentDrawables.containsKey(key)) {
            key = ThemeHelper.componentDrawables.get(key);
        }

        if (isDirectorySource()) {
            File file = resourceFile(getResource(key));
            if (file != null) {
                path = file.getAbsolutePath();
            }
        } else if (isResourceBased()) {
            int id = getResourceId(key, "drawable");
            if (id > 0) {
                path = Uri.parse("android.resource://" + packageName + "/drawable/" + key).toString();
            }
        }

        return path;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, so null covers both a
     * missing entry and an unreadable image.
     */
    public Bitmap loadBitmap(ResourceValue resource) {
        Bitmap result = null;
        File file = resourceFile(resource);
        if (file != null) {
            result = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return result;
    }

    /**
     * A directory source decodes the listed file; a resource source decodes the drawable found by
     * name; with neither source the result is null.
     */
    public Bitmap getBitmap(String key) {
        Bitmap result = null;

        if (ThemeHelper.componentDrawables != null &&
                ThemeHelper.componentDrawables.containsKey(key)) {
            key = ThemeHelper.componentDrawables.get(key);
        }

        if (isDirectorySource()) {
            result = loadBitmap(getResource(key));
        } else if (isResourceBased()) {
            int id = getResourceId(key, "drawable");
            if (id > 0) {
                result = BitmapFactory.decodeResource(resources, id);
            }
        }

        return result;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
     * IllegalArgumentException for other text, which also reaches the caller.
     */
    public int parseColor(ResourceValue resource) throws Exception {
        int result = 0;
        if (resource != null && resource.isType("color")) {
            result = Color.parseColor(resource.value);
        } else {
            throw new Exception("Color not found");
        }
        return result;
    }

    /**
     * Throws when the key is missing, is not of type "color", or there is no source at all.
     * Callers needing a value should go through ThemeItem.getColor().
     */
    public int getColor(String key) throws Exception {
        int result = 0;

        if (ThemeHelper.componentDrawables != null &&
                ThemeHelper.componentDrawables.containsKey(key)) {
            key = ThemeHelper.componentDrawables.get(key);
        }

        // Is this external/downloaded theme
        if (isDirectorySource()) {
            result = parseColor(getResource(key));
        }
        // Is this resource based (an actual theme)
        else if (isResourceBased()) {
            // getIdentifier returns 0 when no color of that name exists, which is turned into the
            // same exception as a missing entry.
            int id = getResourceId(key, "color");
            if (id > 0) {
                result = resources.getColor(id);
            } else {
                throw new Exception("Color not found");
            }
        } else {
            throw new Exception("Color not found");
        }

        return result;
    }

    /**
     * Mirrors getColor: throws for a missing entry or no source, so ThemeItem.getInteger is the
     * path that supplies a fallback.
     */
    public int getInteger(String key) throws Exception {
        int result = -1;

        if (ThemeHelper.componentDrawables != null &&
                ThemeHelper.componentDrawables.containsKey(key)) {
            key = ThemeHelper.componentDrawables.get(key);
        }

        // Is this external/downloaded theme
        if (isDirectorySource()) {
            result = parseInteger(getResource(key));
        }
        // Is this resource based (an actual theme)
        else if (isResourceBased()) {
            int id = getResourceId(key, "integer");
            if (id > 0) {
                result = resources.getInteger(id);
            } else {
                throw new Exception("Integer not found");
            }
        } else {
            throw new Exception("Integer not found");
        }

        return result;
    }

    /**
     * Returns null when the entry is missing or the file no longer exists; names containing
     * "9.png" in any case take the nine-patch path.
     */
    public Drawable loadDrawable(ResourceValue resource) {
        Drawable result = null;
        File file = resourceFile(resource);

        if (file != null && file.exists()) {
            if (file.getName().toLowerCase().contains("9.png")) {
                result = NinePatchDrawable.createFromPath(file.getAbsolutePath());
            } else {
                result = Drawable.createFromPath(file.getAbsolutePath());
            }
        }

        return result;
    }

    /**
     * Unlike getColor and getInteger this never throws; a missing key in either source simply
     * gives null.
     */
    public Drawable getDrawable(String key) {
        Drawable result = null;

        if (ThemeHelper.componentDrawables != null &&
                ThemeHelper.componentDrawables.containsKey(key)) {
            key = ThemeHelper.componentDrawables.get(key);
        }

        // Is this external/downloaded theme
        if (isDirectorySource()) {
            result = loadDrawable(getResource(key));
        }
        // Is this resource based (an actual theme)
        else if (isResourceBased()) {
            int id = getResourceId(key, "drawable");
            if (id > 0) {
                result = resources.getDrawable(id);
            }
        }

        return result;
    }

    /**
     * Tries, in order, the cached face, a file in the theme directory, then the root of the
     * package assets, and finally Typeface.DEFAULT; whatever is chosen, including DEFAULT, is
     * cached.
     */
    public Typeface getTypeface() {
        String ttf = fontFile.key;

        // Load typeface from theme package
        if (typeface == null && isDirectorySource()) {
            File fontFile = new File(themeFile, ttf);
            if (fontFile.exists()) {
                typeface = Typeface.createFromFile(fontFile);
            }
        }
        if (typeface == null && isResourceBased()) {
            try {
                // Only the asset root is listed, so a font inside an asset subfolder is not found;
                // a listing failure is logged and falls through to the default.
                List<String> fonts = Arrays.asList(resources.getAssets().list(""));
                if (fonts.contains(ttf)) {
                    typeface = Typeface.createFromAsset(resources.getAssets(), ttf);
                }
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }
        }

        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }

        return typeface;
    }

    @Override
    public String getSmallPreviewUrl() {
        String url = super.getSmallPreviewUrl();

        // If no preview provided use correct component
        if (url == null) {
            // With no preview from the store item, type 2 uses bg1024, type 3 uses background and
            // any other type the default wallpaper; getPath returns null when the theme has no
            // such entry.
            switch (type) {
                case 2:
                    url = bg1024.getPath();
                    break;
                case 3:
                    url = background.getPath();
                    break;
                default:
                    url = defaultWallpaper.getPath();
                    break;
            }
        }

        return url;
    }

    @Override
    public String getLargePreviewUrl() {
        String url = super.getLargePreviewUrl();

        // If no preview provided use correct component
        if (url == null) {
            // Same fallback as getSmallPreviewUrl, so both sizes resolve to the same theme asset.
            switch (type) {
                case 2:
                    url = bg1024.getPath();
                    break;
                case 3:
                    url = background.getPath();
                    break;
                default:
                    url = defaultWallpaper.getPath();
                    break;
            }
        }

        return url;
    }

    /**
     * Returns true if the theme source exists on the system and is a directory
     */
    public boolean isDirectorySource() {
        // Checks the file system on each call, so deleting the folder switches a theme away from
        // directory lookups without any other state change.
        return themeFile != null && themeFile.exists() && themeFile.isDirectory();
    }


    public boolean hasIconOverride() {
        // Loads the drawables through the full lookup to answer, and a hit on iconBack skips the
        // iconMask lookup.
        return iconBack.getDrawable() != null ||
                iconMask.getDrawable() != null;
    }

    public boolean isResourceBased() {
        return themeFile == null && resources != null;
    }

    /**
     * getIdentifier returns 0 when the name is not found; without resources this also returns 0,
     * so callers test for an id above 0.
     */
    public int getResourceId(String name, String defType) {
        if (resources != null) {
            return resources.getIdentifier(name, defType, packageName);
        } else {
            return 0;
        }
    }

    /**
     * Get store url or market url
     */
    public String getStoreUrl() {
        String url = null;

        // Check the store url
        if (marketUrl != null && marketUrl.length() > 0) {
            url = marketUrl;
        } else if (packageName != null && packageName.length() > 0) {
            // Get the default market url
            url = "market://details?id=" + packageName;
        }

        return url;
    }

    /**
     * Applies the theme wallpaper
     * 
     * @param context
     * @param callback
     */
    public void applyWallpaper(Context context, WallpaperSetter.WallpaperCallback callback) {
        // Looks up the default_wallpaper entry without the componentDrawables remap, and only a
        // "file" entry inside the theme folder is used.
        if (isDirectorySource()) {
            ResourceValue value = getResource(defaultWallpaper.key);
            if (value != null && value.isType("file")) {
                File file = fileInTheme(value.value);
                if (file != null && file.exists()) {
                    WallpaperSetter.setWallpaperFromPath(context, file.getAbsolutePath(), WallpaperSetter.WallpaperTarget.SYSTEM, callback);
                    return;
                }
            }
        } else if (isResourceBased()) {
            // The drawable is looked up by the raw key in the theme package, and an id of 0 falls
            // through to the bare callback.
            int id = resources.getIdentifier(defaultWallpaper.key, "drawable", packageName);
            if (id > 0) {
                WallpaperSetter.setWallpaperFromResource(context, resources, id, WallpaperSetter.WallpaperTarget.SYSTEM, callback);
                return;
            }
        }
        // A theme without a wallpaper sets none, and the callback still runs.
        if (callback != null) {
            // The return statements above ensure the callback runs once whether or not a wallpaper
            // was set.
            callback.onComplete();
        }
    }


    /**
     * Called on the UI thread from onPostExecute after the background load.
     */
    public interface OnLoadedListener {

        void onLoaded(String message);
    }

    /**
     * Being an inner class, the task writes the enclosing theme's themeFile and resourceList
     * directly.
     */
    public class ThemeLoadTask extends AsyncTask<Void, Void, Void> {

        String message = "";
        Context context;

        public ThemeLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // params are not forwarded; loadThemeFiles is called with none.
            return loadThemeFiles(params);
        }

        protected Void loadThemeFiles(Void... params) {
            try {
                // If we have a theme file
                if (themeFile != null && themeFile.exists()) {
                    File themeDir = themeFile;

                    // Not a directory? extract theme file
                    if (!themeDir.isDirectory()) {
                        // ThemeExtractor unpacks the archive and returns the directory; a null
                        // result leaves themeFile pointing at the archive.
                        themeDir = new ThemeExtractor(context, themeFile.getAbsolutePath(), packageName).extract();
                    }

                    // If we have a dir now
                    if (themeDir != null && themeDir.exists()) {
                        // From here on isDirectorySource is true and lookups read from the
                        // extracted folder.
                        themeFile = themeDir;

                        // Without resources.json the current resourceList, such as one restored by
                        // fromJSON, is kept as it is.
                        File resJson = new File(themeFile, "resources.json");
                        if (resJson != null && resJson.exists()) {
                            // Read the resource list
                            parseResourceList(new FileInputStream(resJson));
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }

            // Runs even after a failure above, logging every entry currently in the list.
            for (String key : resourceList.keySet()) {
                ResourceValue res = resourceList.get(key);
                Logger.debug("resource ** " + res.id + " * " + res.type + " * " + res.value);
            }

            return null;
        }

        /**
         * The message passed on is the task's field, which the shown code does not change from its
         * initial value.
         */
        protected void notifyLoaded(Void result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onLoaded(message);
            }
        }


        @Override
        protected void onPostExecute(Void result) {
            notifyLoaded(result);
        }

        void parseResourceList(InputStream is) {

            // The list is cleared before parsing, so a failure partway leaves it empty or partly
            // filled rather than holding the old entries.
            resourceList.clear();

            if (is != null) {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append('\n');
                    }

                    String json = builder.toString();
                    // Expects a top-level array of objects such as
                    // {"id":"iconback","type":"file","value":"icons/back.png"}; missing fields
                    // become empty strings, and a repeated id keeps the later entry.
                    JSONArray array = new JSONArray(json);
                    if (array != null) {
                        for (int i = 0, t = array.length(); i < t; i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String id = "";
                            String type = "";
                            String value = "";

                            if (obj.has("id")) {
                                id = obj.getString("id");
                            }
                            if (obj.has("type")) {
                                type = obj.getString("type");
                            }
                            if (obj.has("value")) {
                                value = obj.getString("value");
                            }

                            ResourceValue resource = new ResourceValue(id, type, value);
                            resourceList.put(resource.id, resource);
                        }
                    }
                } catch (Exception ex) {
                    Logger.error(ex.getMessage());
                } finally {
                    try {
                        // The stream is closed here whatever the outcome; a close failure is
                        // ignored.
                        is.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject output = null;

        try {
            output = new JSONObject();
            output.put("id", id);
            output.put("name", name);
            output.put("packageName", packageName);
            output.put("downloadUrl", downloadUrl);
            output.put("isDefault", isDefault);

            output.put("image", image);
            output.put("imageLarge", imageLarge);
            output.put("imageSmall", imageSmall);
            output.put("market_url", marketUrl);
            output.put("type", type);

            if (themeFile != null) {
                output.put("sourceFile", themeFile.getAbsolutePath());
            }

            // Previews
            if (previews != null) {
                JSONArray array = new JSONArray();
                for (String str : previews) {
                    array.put(str);
                }
                output.put("previews", array);
            }

            // Resource List
            if (resourceList != null) {
                // Entries are written as objects with id, type and value, the same shape
                // parseResourceList and fromJSON read.
                JSONArray array = new JSONArray();
                for (String key : resourceList.keySet()) {
                    JSONObject obj = new JSONObject();
                    ResourceValue res = resourceList.get(key);
                    obj.put("id", res.id);
                    obj.put("type", res.type);
                    obj.put("value", res.value);
                    array.put(obj);
                }
                output.put("resourceList", array);
            }
        } catch (Exception ex) {
            Logger.error(ex.getLocalizedMessage());
            output = null;
        }

        return output;
    }

    public static ThemePackage fromJSON(JSONObject source) {
        // Returns null for a null source or on any parse error, never a half-filled object.
        ThemePackage result = null;

        if (source != null) {
            try {
                result = new ThemePackage();
                if (source.has("id")) {
                    result.id = source.getInt("id");
                }
                if (source.has("name")) {
                    result.name = source.getString("name");
                }

                if (source.has("packageName")) {
                    result.setThemePackage(source.getString("packageName"));
                }
                // Both key spellings are accepted; when both are present the second call wins, and
                // each call also tries to load that package's Resources.
                if (source.has("package_name")) {
                    result.setThemePackage(source.getString("package_name"));
                }

                if (source.has("downloadUrl")) {
                    result.downloadUrl = source.getString("downloadUrl");
                }

                if (source.has("isDefault")) {
                    result.isDefault = source.getBoolean("isDefault");
                }

                if (source.has("image")) {
                    result.image = source.getString("image");
                }
                if (source.has("imageLarge")) {
                    result.imageLarge = source.getString("imageLarge");
                }

                if (source.has("imageSmall")) {
                    result.imageSmall = source.getString("imageSmall");
                }

                if (source.has("market_url")) {
                    result.marketUrl = source.getString("market_url");
                }

                if (source.has("type")) {
                    result.type = source.getInt("type");
                }


                // Setting the source file after the package makes isResourceBased false for this
                // theme even when its Resources were found.
                if (source.has("sourceFile")) {
                    result.setSourcePath(source.getString("sourceFile"));
                }

                if (source.has("previews")) {
                    JSONArray array = source.getJSONArray("previews");
                    for (int i = 0, t = array.length(); i < t; i++) {
                        result.previews.add(array.getString(i));
                    }
                }

                if (source.has("resourceList")) {
                    JSONArray array = source.getJSONArray("resourceList");
                    for (int i = 0, t = array.length(); i < t; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Each entry must carry id, type and value; getString throws for a missing
                        // one, which discards the whole theme.
                        ResourceValue res = new ResourceValue(obj.getString("id"), obj.getString("type"), obj.getString("value"));
                        result.resourceList.put(res.id, res);
                    }
                }
            } catch (Exception ex) {
                Logger.error(ex.getLocalizedMessage());
                result = null;
            }
        }
        return result;
    }

    /**
     * Binds one theme key to an optional launcher resource id and resolves it against the
     * enclosing theme.
     */
    public class ThemeItem {
        public String key;
        public int defaultResId;

        ThemeItem(String key, int defaultResId) {
            this.key = key;
            this.defaultResId = defaultResId;
        }

        ThemeItem(String key) {
            this(key, 0);
        }

        @Override
        public String toString() {
            return key;
        }

        public int getColor() {
            // When the theme lookup fails and there is no usable default, the result stays 0, a
            // fully transparent color.
            int color = 0x000000;

            try {
                color = ThemePackage.this.getColor(key);
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
                // Any theme failure, including a malformed color string, is logged and then
                // replaced by the launcher color when defaultResId is set and an app context
                // exists.
                if (defaultResId > 0) {
                    Context context = ApplicationManager.getAppContext();
                    if (context != null) {
                        Resources resources = context.getResources();
                        color = resources.getColor(defaultResId);
                    }
                }
            }

            return color;
        }

        public int getInteger() {
            // Stays -1 when both the theme lookup and the launcher fallback are unavailable.
            int value = -1;

            try {
                value = ThemePackage.this.getInteger(key);
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
                // Falls back to the value of the launcher's own default resource.
                if (defaultResId > 0) {
                    Context context = ApplicationManager.getAppContext();
                    if (context != null) {
                        value = context.getResources().getInteger(defaultResId);
                    }
                }
            }

            return value;
        }

        public Bitmap getBitmap() {
            Bitmap bitmap = ThemePackage.this.getBitmap(key);
            // A null from the theme is replaced by decoding the launcher's default resource when
            // one was given.
            if (bitmap == null && defaultResId > 0) {
                Context context = ApplicationManager.getAppContext();
                if (context != null) {
                    Resources resources = context.getResources();
                    bitmap = BitmapFactory.decodeResource(resources, defaultResId);
                }
            }
            return bitmap;
        }

        public Drawable getDrawable() {
            Drawable drawable = ThemePackage.this.getDrawable(key);
            // Same fallback as getBitmap but returning a Drawable from the launcher's resources.
            if (drawable == null && defaultResId > 0) {
                Context context = ApplicationManager.getAppContext();
                if (context != null) {
                    Resources resources = context.getResources();
                    drawable = resources.getDrawable(defaultResId);
                }
            }
            return drawable;
        }

        public String getPath() {
            // No launcher fallback here: a theme without the key yields null.
            return resolvePath(key);
        }
    }

    public boolean hasSourceFile() {
        // True for any set file, even one that no longer exists, unlike isDirectorySource.
        return themeFile != null;
    }


    public boolean isInstalled() {
        boolean result = false;
        // Checks, in order, a loaded source, an installed package, then a downloaded folder named
        // from the package, stopping at the first that holds.
        if (resources != null || themeFile != null) {
            result = true;
        }
        if (!result) {
            result = ThemeHelper.isPackageInstalled(packageName);
        }
        if (!result && packageName != null && packageName.length() > 0) {
            File localFile = new File(ThemeHelper.getThemesDir(), ThemeHelper.toSafeName(packageName));
            result = localFile.exists();
        }
        return result;
    }

}
