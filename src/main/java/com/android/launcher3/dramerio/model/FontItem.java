package com.android.launcher3.dramerio.model;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

/**
 * A label font from the fonts server. Downloaded fonts are kept as files/fonts/font_<id>.ttf; the
 * default font (the first of the list) needs no file and uses the system typeface.
 */
public class FontItem extends StoreItem {

    public boolean isDefault;

    public String getId() {
        return String.valueOf(id);
    }

    public static File getDownloadDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "fonts");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getFontFile(Context context) {
        return new File(getDownloadDirectory(context), "font_" + id + ".ttf");
    }

    public boolean isDownloaded(Context context) {
        return getFontFile(context).exists();
    }

    /**
     * The default font and fonts that can be used now.
     */
    public boolean isAvailable(Context context) {
        return isDefault || isDownloaded(context);
    }

    /**
     * The downloaded font's typeface; the system default for the default font or when the file is
     * missing or unreadable.
     */
    public Typeface getTypeface(Context context) {
        if (!isDefault && isDownloaded(context)) {
            try {
                return Typeface.createFromFile(getFontFile(context));
            } catch (Exception ex) {
                return Typeface.DEFAULT;
            }
        }
        return Typeface.DEFAULT;
    }
}
