package com.android.launcher3.dramerio.utilities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding at a requested size.
 */
public class BitmapUtils {

    /**
     * Decodes the file, subsampled by the largest power of two that keeps it at least
     * width x height. Null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same as decodeFile for a drawable resource.
     */
    public static Bitmap decodeResource(Resources resources, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Decodes the file and scales it to exactly width x height. Null when it cannot be decoded.
     */
    public static Bitmap decodeScaled(String path, int width, int height) {
        Bitmap decoded = decodeFile(path, width, height);
        if (decoded == null || width <= 0 || height <= 0) {
            return decoded;
        }
        if (decoded.getWidth() == width && decoded.getHeight() == height) {
            return decoded;
        }
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0) {
            while ((options.outWidth / (sample * 2)) >= width && (options.outHeight / (sample * 2)) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }
}
