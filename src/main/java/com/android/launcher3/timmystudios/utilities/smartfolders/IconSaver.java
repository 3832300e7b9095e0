/*
 * Compresses a bitmap to PNG into the file at a path, replacing its contents, and returns the
 * result of compress. A null argument or any exception gives false.
 */
package com.android.launcher3.timmystudios.utilities.smartfolders;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

/**
 * Writes an icon bitmap as PNG over the file at the given path.
 */
public class IconSaver {

    public static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed in every case, and a failed close does not change the returned
            // value.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
