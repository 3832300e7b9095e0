/*
 * Process-wide access to one private preferences file, which reads back defaults and drops writes
 * whenever no preferences could be opened.
 */
package com.selteno.launcher.widgets.appnext;

import android.content.Context;
import android.content.SharedPreferences;

public class SmartPreferences {

    private static SmartPreferences instance;

    private SharedPreferences prefs;

    /**
     * Private constructor
     */
    private SmartPreferences(Context context) {
        // With a null context prefs stays null for this instance.
        if (null != context) {
            this.prefs = context.getSharedPreferences("smart_shared_preferences", Context.MODE_PRIVATE);
        }
    }

    /**
     * Singleton access
     *
     * @return - get the singleton instance of the smart preferences
     */
    public static SmartPreferences getInstance(Context context) {

        // Only the first call's context is used. If that context was null, the single instance
        // keeps null prefs and every getter returns its default for the life of the process.
        if (null == instance) {
            instance = new SmartPreferences(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return null != this.prefs ? this.prefs.getString(key, defValue) : defValue;

    }

    public long getLong(String key, long defValue) {
        return null != this.prefs ? this.prefs.getLong(key, defValue) : defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return null != this.prefs ? this.prefs.getBoolean(key, defValue) : defValue;
    }


    public void putLong(String key, long value) {
        if (null != this.prefs) {
            // apply() writes in the background, while putBoolean and putString below use commit(),
            // which writes before returning.
            this.prefs.edit().putLong(key, value).apply();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (null != this.prefs) {
            this.prefs.edit().putBoolean(key, value).commit();
        }
    }

    public void putString(String key, String value) {
        if (null != this.prefs) {
            this.prefs.edit().putString(key, value).commit();
        }
    }


}
