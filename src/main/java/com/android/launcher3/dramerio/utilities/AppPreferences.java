/*
 * Keeps the launcher's persistent settings in one private SharedPreferences file, reached through
 * a lazily built singleton whose static accessors each read or write a single key. Most writes use
 * apply, which writes to disk in the background; the cleaner-alert, call-reminder and shown-flag
 * writers use commit, which writes synchronously. Theme and font histories are stored as JSON
 * arrays, ordered oldest to newest, where re-adding an entry moves it to the end; storing the
 * theme history also calls each theme listener with the newest entry. Badge counts live in one
 * Gson-encoded string-to-int map that is rewritten whole on each change.
 */
package com.android.launcher3.dramerio.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.launcher3.dramerio.model.FontItem;
import com.android.launcher3.dramerio.model.StoreItem;
import com.android.launcher3.dramerio.model.ThemePackage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.model.promo.PromoItem;
import util.log.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPreferences {

    /**
     * Built on the first getInstance call and reused afterwards; every static accessor goes
     * through it.
     */
    private static AppPreferences instance;
    /**
     * Public, so code outside this class can read or edit the same preference file directly.
     */
    public SharedPreferences preferences;
    /**
     * Static list walked by notifyThemeListeners whenever a theme history is stored.
     */
    private static List<ThemeListener> themeListeners = new ArrayList<>();

    private final static String KEY_EXTERNAL_THEME_APPLY_TIMESTAMP = "KEY_EXTERNAL_THEME_APPLY_TIMESTAMP";
    private final static String KEY_CLEANER_DEVICE_ALERT_EVENT_BASED = "KEY_CLEANER_DEVICE_ALERT_EVENT_BASED";
    private final static String KEY_CLEANER_DEVICE_ALERT_EVENT_BASED_SHOWN = "KEY_CLEANER_DEVICE_ALERT_EVENT_BASED_SHOWN";
    private final static String KEY_CLEANER_DEVICE_ALERT_CROSS_PROMO = "KEY_CLEANER_DEVICE_ALERT_CROSS_PROMO";
    private final static String KEY_CALL_REMINDER_ENABLED = "KEY_CALL_REMINDER_ENABLED";
    private final static String KEY_DEVICE_APP_UPDATED = "KEY_DEVICE_APP_UPDATED";
    private final static String KEY_DEVICE_FIRST_BOOST = "KEY_DEVICE_FIRST_BOOST";
    private final static String KEY_FORCE_OPEN_LAUNCHER_AFTER_BOOSTER = "KEY_FORCE_OPEN_LAUNCHER_AFTER_BOOSTER";
    private final static String KEY_AVAILABLE_BOOSTERS = "KEY_AVAILABLE_BOOSTERS";

    public static void setExternalThemeApplyTimestamp(long timestamp) {
        getInstance().preferences.edit().putLong(KEY_EXTERNAL_THEME_APPLY_TIMESTAMP, timestamp).apply();
    }

    /**
     * Returns 0 until a timestamp has been stored.
     */
    public static long getExternalThemeApplyTimestamp() {
        return getInstance().preferences.getLong(KEY_EXTERNAL_THEME_APPLY_TIMESTAMP, 0);
    }

    public interface ThemeListener {
        void onThemeChanged(ThemePackage themePackage);
    }

    /**
     * Every instance opens the same named file in private mode, so separate instances see the same
     * values.
     */
    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("com.android.launcher3.prefs",
                Context.MODE_PRIVATE);
    }

    /**
     * The first call needs ApplicationManager.getInstance() to supply a usable Context; later
     * calls return the cached object.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(ApplicationManager.getInstance());
        }
        return instance;
    }

    private final static String KEY_THEME = "current_theme";

    private final static String KEY_THEME_HISTORY = "theme_history";

    public static void setCurrentTheme(String name) {
        getInstance().preferences.edit().putString(KEY_THEME, name).apply();
    }

    public static String getCurrentTheme() {
        // Returns an empty string, not null, when no theme name has been stored.
        return getInstance().preferences.getString(KEY_THEME, "");
    }

    /**
     * Parses the stored JSON array and skips entries for which ThemePackage.fromJSON returns null.
     * An empty or missing value gives an empty list, and any exception while parsing any element
     * is logged and also gives an empty list, so one bad entry hides the whole history.
     */
    public static ArrayList<ThemePackage> getThemeHistory() {

        String list = getInstance().preferences.getString(KEY_THEME_HISTORY, "");

        if (list != null && list.length() > 0) {
            try {

                JSONArray json = new JSONArray(list);

                if (json != null) {

                    ArrayList<ThemePackage> history = new ArrayList<>();

                    int length = json.length();

                    for (int i = 0; i < length; i++) {

                        ThemePackage themePackage = ThemePackage.fromJSON(json.getJSONObject(i));

                        if (themePackage != null) {
                            history.add(themePackage);
                        }
                    }

                    return history;
                }

            } catch (Exception e) {
                Logger.error(e.getLocalizedMessage());
            }
        }


        return new ArrayList<>();
    }

    /**
     * A null list is stored as "", which getThemeHistory reads back as an empty list. If
     * serializing any entry throws, json stays "" and that empty string is still written, so the
     * stored history is cleared.
     */
    public static void setThemeHistory(ArrayList<ThemePackage> history) {

        String json = "";

        try {

            if(history != null) {

                JSONArray array = new JSONArray();

                for(ThemePackage p : history) {
                    array.put(p.toJSON());
                }

                json = array.toString();

                // Listeners get the last element, which is the newest because addThemeToHistory
                // appends. They are called before the write below, so a listener that calls
                // getThemeHistory still sees the previous list.
                if(history.size() > 0) {
                    notifyThemeListeners(history.get(history.size() - 1));
                }
            }

        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }

        Logger.debug("Theme history = " + json);

        getInstance().preferences.edit().putString(KEY_THEME_HISTORY, json).apply();
    }

    /**
     * Moves a theme to the newest position: keys are compared ignoring case, and the first match
     * is removed before the new entry is appended. Example: history [A, B, C] plus a theme whose
     * key equals B's gives [A, C, B]. A null theme changes nothing.
     */
    public static void addThemeToHistory(ThemePackage themePackage) {

        if (themePackage != null) {

            ArrayList<ThemePackage> history = getThemeHistory();

            if (history != null) {

                // remove the first history item with the same key
                for (ThemePackage p : history) {

                    if (p.getKey().equalsIgnoreCase(themePackage.getKey())) {
                        history.remove(p);
                        // Stopping right after the removal is required; continuing the for-each
                        // loop over a list that was just changed would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }

            } else {
                history = new ArrayList<>();
            }

            history.add(themePackage);
            setThemeHistory(history);
        }
    }

    /**
     * Returns 0 until markCleanerDeviceAlertEventBased has stored a time.
     */
    public static long getCleanerDeviceAlertEventBased() {
        return getInstance().preferences.getLong(KEY_CLEANER_DEVICE_ALERT_EVENT_BASED, 0);
    }
    public static boolean isCleanerDeviceAlertEventBasedShown() {
        return getInstance().preferences.getBoolean(KEY_CLEANER_DEVICE_ALERT_EVENT_BASED_SHOWN, false);
    }
    @SuppressLint("ApplySharedPref")
    public static void setCleanerDeviceAlertEventBasedShown() {
        // commit writes to disk before returning, so the flag is saved even if the process ends
        // right after.
        getInstance().preferences.edit().putBoolean(KEY_CLEANER_DEVICE_ALERT_EVENT_BASED_SHOWN, true).commit();
    }
    /**
     * True once more than 18 hours (64,800,000 ms) have passed since the stored time. With the
     * default of 0 nothing has been stored yet, so the first check returns true.
     */
    public static boolean shouldShowCleanerDeviceAlertCrossPromo() {
        long lastShownTime = getInstance().preferences.getLong(KEY_CLEANER_DEVICE_ALERT_CROSS_PROMO, 0);
        return System.currentTimeMillis() - lastShownTime > 18 * 60 * 60 * 1000;
    }
    public static boolean isCallReminderEnabled() {
        // Defaults to enabled when never set.
        return getInstance().preferences.getBoolean(KEY_CALL_REMINDER_ENABLED, true);
    }
    public static void setCallReminderEnabled(boolean val) {
        getInstance().preferences.edit().putBoolean(KEY_CALL_REMINDER_ENABLED, val).commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void markCleanerDeviceAlertEventBased() {
        getInstance().preferences.edit().putLong(KEY_CLEANER_DEVICE_ALERT_EVENT_BASED, System.currentTimeMillis()).commit();
    }
    @SuppressLint("ApplySharedPref")
    public static void markCleanerDeviceAlertCrossPromo() {
        getInstance().preferences.edit().putLong(KEY_CLEANER_DEVICE_ALERT_CROSS_PROMO, System.currentTimeMillis()).commit();
    }
    /**
     * Backdates the stored time so the 18-hour window ends the given number of hours from now.
     * Example: hours = 2 gives an offset of 16 h = 57,600,000 ms and stores now minus 16 h, so
     * shouldShowCleanerDeviceAlertCrossPromo turns true after 2 more hours. hours = 0 acts like
     * markCleanerDeviceAlertCrossPromo, and hours above 18 give a negative offset, which stores a
     * future time and makes the wait longer than 18 hours.
     */
    @SuppressLint("ApplySharedPref")
    public static void setCleanerDeviceAlertCrossPromoOffset(int hours) {
        int offsetMillis = (18 - hours) * 60 * 60 * 1000;
        getInstance().preferences.edit().putLong(KEY_CLEANER_DEVICE_ALERT_CROSS_PROMO, System.currentTimeMillis() - offsetMillis).commit();
    }

    public static void setDeviceAppUpdated() {
        getInstance().preferences.edit().putBoolean(KEY_DEVICE_APP_UPDATED, true).apply();
    }

    public static boolean isDeviceFirstBoost() {
        // Defaults to false until setDeviceFirstBoost stores a value.
        return getInstance().preferences.getBoolean(KEY_DEVICE_FIRST_BOOST, false);
    }

    public static void setDeviceFirstBoost(boolean value) {
        getInstance().preferences.edit().putBoolean(KEY_DEVICE_FIRST_BOOST, value).apply();
    }

    private final static String KEY_FIRST_LAUNCH = "first_launch";

    public static boolean isFirstLaunch() {
        // Defaults to false, so callers must set it explicitly for it to read true.
        return getInstance().preferences.getBoolean(KEY_FIRST_LAUNCH, false);
    }

    public static void setFirstLaunch(boolean flag) {
        getInstance().preferences.edit().putBoolean(KEY_FIRST_LAUNCH, flag).apply();
    }

    private final static String KEY_START_ACTIVITY_SHOWN = "start_activity_shown";

    public static boolean isStartActivityShown() {
        return getInstance().preferences.getBoolean(KEY_START_ACTIVITY_SHOWN, false);
    }

    public static void setStartActivityShown(boolean flag) {
        getInstance().preferences.edit().putBoolean(KEY_START_ACTIVITY_SHOWN, flag).apply();
    }

    private final static String KEY_THEME_TO_LOAD = "theme_to_load";

    /**
     * Returns null when nothing is stored or when the stored text fails to parse; parse errors are
     * only printed.
     */
    public static ThemePackage getThemeToLoad() {

        String themeToLoad = getInstance().preferences.getString(KEY_THEME_TO_LOAD, null);

        if(themeToLoad != null) {

            try {
                JSONObject themeObject = new JSONObject(themeToLoad);
                return ThemePackage.fromJSON(themeObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Passing null writes a null string, which SharedPreferences treats as removing the key, so
     * getThemeToLoad then returns null.
     */
    public static void setThemeToLoad(ThemePackage theme) {

        String themeToStore = null;

        if(theme != null) {
            //noinspection ConstantConditions
            themeToStore = theme.toJSON().toString();
        }

        getInstance().preferences.edit().putString(KEY_THEME_TO_LOAD, themeToStore).apply();
    }

    private final static String KEY_RATE_NOTIFICATION_SENT = "rate_notification_sent";

    public static boolean isRateNotificationSent() {
        return getInstance().preferences.getBoolean(KEY_RATE_NOTIFICATION_SENT, false);
    }

    public static void setRateNotificationSent(boolean flag) {
        getInstance().preferences.edit().putBoolean(KEY_RATE_NOTIFICATION_SENT, flag).apply();
    }

    /**
     * Reads the whole badge map, changes one entry, and writes the whole map back. A null key is
     * ignored, and a later call with the same key overwrites the count.
     */
    public static void setBadgeCount(String key, int count) {

        if (key != null) {

            HashMap<String, Integer> badgesList = getBadges();
            badgesList.put(key, count);

            setBadges(badgesList);
        }
    }

    private final static String KEY_CROSS_PROMO_APP_ITEM = "KEY_CROSS_PROMO_APP_ITEM";

    /**
     * A null item is serialized by Gson as the text "null".
     */
    public static void setCrossPromoAppItem(PromoItem promoItem) {
        Gson gson = new Gson();
        String serializedPromoItem = gson.toJson(promoItem);
        getInstance().preferences.edit().putString(KEY_CROSS_PROMO_APP_ITEM, serializedPromoItem).apply();
    }

    public static PromoItem getCrossPromoAppItem() {
        Gson gson = new Gson();
        String serializedPromoItem = getInstance().preferences.getString(KEY_CROSS_PROMO_APP_ITEM, "");
        // With the empty-string default, Gson returns null, so callers get null when no item has
        // been stored.
        return gson.fromJson(serializedPromoItem, PromoItem.class);
    }

    private final static String KEY_SHOULD_SHOW_CROSS_PROMO_HAND = "KEY_SHOULD_SHOW_CROSS_PROMO_HAND";
    public static void setShouldShowCrossPromoHand(boolean shouldShowHand) {
        getInstance().preferences.edit().putBoolean(KEY_SHOULD_SHOW_CROSS_PROMO_HAND, shouldShowHand).apply();
    }

    public static boolean shouldShowCrossPromoHand() {
        return getInstance().preferences.getBoolean(KEY_SHOULD_SHOW_CROSS_PROMO_HAND, false);
    }

    private final static String KEY_CROSS_PROMO_HAND_DISPLAY_COUNT = "KEY_CROSS_PROMO_HAND_DISPLAY_COUNT";
    public static void setCrossPromoHandDisplayCount(int count) {
        getInstance().preferences.edit().putInt(KEY_CROSS_PROMO_HAND_DISPLAY_COUNT, count).apply();
    }

    public static int getCrossPromoHandDisplayCount() {
        return getInstance().preferences.getInt(KEY_CROSS_PROMO_HAND_DISPLAY_COUNT, 0);
    }

    private final static String IS_CROSS_PROMO_HAND_DISPLAYED = "IS_CROSS_PROMO_HAND_DISPLAYED";
    public static void setCrossPromoHandDisplayed(boolean displayed) {
        getInstance().preferences.edit().putBoolean(IS_CROSS_PROMO_HAND_DISPLAYED, displayed).apply();
    }

    public static boolean isCrossPromoHandDisplayed() {
        return getInstance().preferences.getBoolean(IS_CROSS_PROMO_HAND_DISPLAYED, false);
    }

    private final static String KEY_BADGES = "badges";

    /**
     * A null map is replaced by an empty one, so "{}" is stored instead of "null".
     */
    public static void setBadges(HashMap<String, Integer> badgesList) {

        if(badgesList == null){
            badgesList = new HashMap<>();
        }

        Type type = new TypeToken<Map<String, Integer>>(){}.getType();
        Gson gson = new Gson();
        String serializedBadgesList = gson.toJson(badgesList, type);
        getInstance().preferences.edit().putString(KEY_BADGES, serializedBadgesList).apply();
        Logger.debug("BADGES LIST = " + serializedBadgesList);
    }

    /**
     * The "{}" default parses to an empty map; the null check covers a stored value that decodes
     * to null, such as the text "null".
     */
    public static HashMap<String, Integer> getBadges() {

        Type type = new TypeToken<HashMap<String, Integer>>(){}.getType();
        String badgesList = getInstance().preferences.getString(KEY_BADGES, "{}");
        Gson gson = new Gson();
        HashMap<String, Integer> list = gson.fromJson(badgesList, type);

        if(list == null) {
            list = new HashMap<>();
        }

        return list;
    }

    /**
     * Returns -1 for a null key or a key with no entry, which sets it apart from a stored count of
     * 0.
     */
    public static int getBadgeCount(String key) {
        if (key != null) {
            HashMap<String, Integer> badgesList = getBadges();
            if(badgesList != null && badgesList.containsKey(key)) {
                return badgesList.get(key);
            }
        }
        return -1;
    }

    /**
     * Appends "/s2" only when s2 is non-empty. Examples: ("a", "b") gives "a/b", while ("a", "")
     * and ("a", null) both give "a". A null s1 becomes the text "null" through string
     * concatenation.
     */
    public static String combineWithSlash(String s1, String s2) {
        return s1 + ((s2 != null && s2.length() > 0) ? ("/" + s2) : "");
    }

    private static final String KEY_SET_LAUNCHER_AS_DEFAULT_NOTIFICATION_SHOWN_COUNT = "KEY_SET_LAUNCHER_AS_DEFAULT_NOTIFICATION_SHOWN_COUNT";


    public static void setLauncherAsDefaultNotificationShownCount(int value) {
        getInstance().preferences.edit().putInt(KEY_SET_LAUNCHER_AS_DEFAULT_NOTIFICATION_SHOWN_COUNT, value).apply();
    }

    public static int getLauncherAsDefaultNotificationShownCount() {
        return getInstance().preferences.getInt(KEY_SET_LAUNCHER_AS_DEFAULT_NOTIFICATION_SHOWN_COUNT, 0);
    }


    /**
     * Fonts
     */

    private final static String KEY_FONT_COLOR = "font_color";

    public static void setFontColor(int color) {
        getInstance().preferences.edit().putInt(KEY_FONT_COLOR, color).apply();
    }

    public static int getFontColor() {
        // Returns 0 when no color has been stored.
        return getInstance().preferences.getInt(KEY_FONT_COLOR, 0);
    }

    private final static String KEY_FONT_SIZE = "font_size";

    public static void setFontSize(int value) {
        getInstance().preferences.edit().putInt(KEY_FONT_SIZE, value).apply();
    }

    public static int getFontSize() {
        // Defaults to 1, not 0, when no size has been stored.
        return getInstance().preferences.getInt(KEY_FONT_SIZE, 1);
    }

    private final static String KEY_CURRENT_FONT_ITEM = "current_font";

    /**
     * Sets the in-memory FontHolder.currentFont first, then stores the font's JSON (an empty
     * string for null or when toJSON returns null), then moves the font to the end of the font
     * history. The history step does nothing for null.
     */
    public static void setCurrentFont(FontItem item) {

        FontHolder.currentFont = item;

        String json = "";

        if(item != null) {
            JSONObject jsonObject = item.toJSON();
            if(jsonObject != null) {
                json = jsonObject.toString();
            }
        }

        getInstance().preferences.edit().putString(KEY_CURRENT_FONT_ITEM, json).apply();

        addFontToHistory(item);
    }

    public static FontItem getCurrentFont() {
        String item = getInstance().preferences.getString(KEY_CURRENT_FONT_ITEM, "");
        return StoreItem.fromJSON(item, FontItem.class);
    }

    private final static String KEY_FONT_ITEM_HISTORY = "font_history";

    /**
     * Works like getThemeHistory, but also drops fonts whose isAvailable check fails for the app
     * context. Because addFontToHistory writes this filtered list back, unavailable fonts are
     * removed from storage the next time a font is added.
     */
    public static ArrayList<FontItem> getFontHistory() {

        String list = getInstance().preferences.getString(KEY_FONT_ITEM_HISTORY, "");

        if (list != null && list.length() > 0) {
            try {

                JSONArray json = new JSONArray(list);

                if (json != null) {

                    ArrayList<FontItem> history = new ArrayList<>();

                    int length = json.length();

                    for (int i = 0; i < length; i++) {

                        // Each element is turned back into a string because FontItem.fromJSON
                        // takes JSON text plus the target class.
                        FontItem font = FontItem.fromJSON(json.getJSONObject(i).toString(), FontItem.class);

                        // filter unavailable fonts from history
                        if (font != null && font.isAvailable(ApplicationManager.getAppContext())) {
                            history.add(font);
                        }
                    }

                    return history;
                }

            } catch (Exception e) {
                Logger.error(e.getLocalizedMessage());
            }
        }


        return new ArrayList<>();
    }

    /**
     * Same storage rules as setThemeHistory: null or a serializing error stores "". Theme
     * listeners are not called for fonts.
     */
    public static void setFontHistory(ArrayList<FontItem> history) {

        String json = "";

        try {

            if(history != null) {

                JSONArray array = new JSONArray();

                for(FontItem item : history) {
                    array.put(item.toJSON());
                }

                json = array.toString();
            }

        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }

        Logger.debug("Font typeface history = " + json);

        getInstance().preferences.edit().putString(KEY_FONT_ITEM_HISTORY, json).apply();
    }

    /**
     * Moves a font to the newest position by id, compared ignoring case. Example: [X, Y] plus a
     * font with Y's id gives [X, Y-new]. The break after remove avoids a
     * ConcurrentModificationException in the for-each loop.
     */
    public static void addFontToHistory(FontItem item) {

        if (item != null) {

            ArrayList<FontItem> history = getFontHistory();

            if (history != null) {

                // remove the first history item with the same id
                for (FontItem i : history) {

                    if (i.getId().equalsIgnoreCase(item.getId())) {
                        history.remove(i);
                        break;
                    }
                }

            } else {
                history = new ArrayList<>();
            }

            history.add(item);
            setFontHistory(history);
        }
    }

    private static final String KEY_HIDDEN_APPS_TUTORIAL_SHOWN = "KEY_HIDDEN_APPS_TUTORIAL_SHOWN";

    public static void setHiddenAppsTutorialShown(boolean flag) {
        getInstance().preferences.edit().putBoolean(KEY_HIDDEN_APPS_TUTORIAL_SHOWN, flag).apply();
    }

    public static boolean isHiddenAppsTutorialShown() {
        return getInstance().preferences.getBoolean(KEY_HIDDEN_APPS_TUTORIAL_SHOWN, false);
    }

    private final static String KEY_BADGES_ENABLED = "badges_enabled";
    public static void setBadgesEnabled(boolean enabled) {
        getInstance().preferences.edit().putBoolean(KEY_BADGES_ENABLED, enabled).apply();
    }

    public static boolean isBadgesEnabled() {
        // Badges are off until setBadgesEnabled(true) is called.
        return getInstance().preferences.getBoolean(KEY_BADGES_ENABLED, false);
    }

    private static final String KEY_BRANCH_LOCATION_ENABLED = "KEY_BRANCH_LOCATION_ENABLED";
    public static boolean isBranchLocationEnabled() {
        // Defaults to enabled when never set.
        return getInstance().preferences.getBoolean(KEY_BRANCH_LOCATION_ENABLED, true);
    }
    public static void setBranchLocationEnabled(boolean enabled) {
        getInstance().preferences.edit().putBoolean(KEY_BRANCH_LOCATION_ENABLED, enabled).apply();
    }

    private static final String KEY_WEATHER_WIDGET_APPLIED = "KEY_WEATHER_WIDGET_APPLIED";
    public static boolean isWeatherWidgetApplied() {
        return getInstance().preferences.getBoolean(KEY_WEATHER_WIDGET_APPLIED, false);
    }
    public static void setWeatherWidgetApplied(boolean enabled) {
        getInstance().preferences.edit().putBoolean(KEY_WEATHER_WIDGET_APPLIED, enabled).apply();
    }

    private static final String KEY_SMART_FOLDERS_FETCHED_AND_APPLIED = "KEY_SMART_FOLDERS_FETCHED_AND_APPLIED";
    public static boolean isSmartFoldersFetchedAndApplied() {
        return getInstance().preferences.getBoolean(KEY_SMART_FOLDERS_FETCHED_AND_APPLIED, false);
    }
    public static void setSmartFoldersFetchedAndApplied(boolean enabled) {
        getInstance().preferences.edit().putBoolean(KEY_SMART_FOLDERS_FETCHED_AND_APPLIED, enabled).apply();
    }

    private static final String KEY_SMART_FOLDERS_NOT_USED_BECAUSE_NOT_NEW_USER = "KEY_SMART_FOLDERS_NOT_USED_BECAUSE_NOT_NEW_USER";
    public static boolean isSmartFoldersNotUsedBecauseNotNewUser() {
        return getInstance().preferences.getBoolean(KEY_SMART_FOLDERS_NOT_USED_BECAUSE_NOT_NEW_USER, false);
    }
    public static void setSmartFoldersNotUsedBecauseNotNewUser(boolean enabled) {
        getInstance().preferences.edit().putBoolean(KEY_SMART_FOLDERS_NOT_USED_BECAUSE_NOT_NEW_USER, enabled).apply();
    }

    private static final String KEY_SMART_FOLDERS_FIRST_INSTALL_CHECKED = "KEY_SMART_FOLDERS_FIRST_INSTALL_CHECKED";
    public static boolean isSmartFoldersFirstInstallChecked() {
        return getInstance().preferences.getBoolean(KEY_SMART_FOLDERS_FIRST_INSTALL_CHECKED, false);
    }
    public static void setSmartFoldersFirstInstallChecked(boolean enabled) {
        getInstance().preferences.edit().putBoolean(KEY_SMART_FOLDERS_FIRST_INSTALL_CHECKED, enabled).apply();
    }

    private static final String KEY_FIRST_WALLPAPER_APPLY = "KEY_FIRST_WALLPAPER_APPLY";
    public static boolean isFirstWallpaperApply() {
        // Reads true until clearFirstWallpaperApply runs once; nothing here sets it back to true.
        return getInstance().preferences.getBoolean(KEY_FIRST_WALLPAPER_APPLY, true);
    }
    public static void clearFirstWallpaperApply() {
        getInstance().preferences.edit().putBoolean(KEY_FIRST_WALLPAPER_APPLY, false).apply();
    }

    public static boolean isForceOpenLauncherAfterBooster() {
        return getInstance().preferences.getBoolean(KEY_FORCE_OPEN_LAUNCHER_AFTER_BOOSTER, false);
    }

    public static void setForceOpenLauncherAfterBooster(boolean value) {
        getInstance().preferences.edit().putBoolean(KEY_FORCE_OPEN_LAUNCHER_AFTER_BOOSTER, value).apply();
    }

    public static Set<String> getAvailableBoosters() {
        // SharedPreferences requires callers not to modify the returned set; copy it before
        // changing it and store the copy with setAvailableBoosters.
        return getInstance().preferences.getStringSet(KEY_AVAILABLE_BOOSTERS, new HashSet<>());
    }

    public static void setAvailableBoosters(Set<String> value) {
        getInstance().preferences.edit().putStringSet(KEY_AVAILABLE_BOOSTERS, value).apply();
    }

    /**
     * Calls listeners one by one, in list order, on the caller's thread, before the history write
     * that triggered them.
     */
    private static void notifyThemeListeners(ThemePackage themePackage) {
        for(ThemeListener listener : themeListeners) {
            listener.onThemeChanged(themePackage);
        }
    }

}
