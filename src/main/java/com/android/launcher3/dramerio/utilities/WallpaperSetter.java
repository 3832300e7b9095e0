/*
 * Decodes a wallpaper bitmap from a file path or a resource on a new thread, scales it to the
 * desired wallpaper height with the image centred on the screen width, applies it to the system
 * screen, the lock screen or both, and posts the callback on the main looper. Each request builds
 * a private WallpaperSetter holding its target, bitmap, desired size, display metrics and
 * callback. A static currentSetter records the latest request, and starting another request marks
 * the previous one inactive, so a superseded request skips applying but still notifies its
 * callback. The static Matrix and Canvas used for scaling are shared by all requests.
 */
package com.android.launcher3.dramerio.utilities;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Special setter class that applies wallpaper to lockscreen and system.
 * Wallpaper applied only if active and tracked as current setter process.
 */

public class WallpaperSetter {

    /**
     * LOCK_SCREEN does nothing below Android N, and SYSTEM_AND_LOCK_SCREEN always uses the
     * one-argument setBitmap.
     */
    public enum WallpaperTarget {
        SYSTEM,
        LOCK_SCREEN,
        SYSTEM_AND_LOCK_SCREEN
    }

    public interface WallpaperCallback {
        void onComplete();
    }

    /**
     * Delivers the callbacks on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Matrix scaleMatrix = new Matrix();
    private static Canvas scaleCanvas = new Canvas();
    /**
     * Set from the worker thread once its setter exists, and cleared on the calling thread by
     * cancelPending.
     */
    private static WallpaperSetter currentSetter = null;

    private WallpaperManager wallpaperManager;

    private WallpaperTarget target;
    private Bitmap bitmap;
    /**
     * Cleared only by cancelPending and checked only in applyWallpaper, so an inactive setter
     * still decodes, scales and calls back.
     */
    private boolean active;

    private int desiredWidth;
    private int desiredHeight;
    private DisplayMetrics displayMetrics;

    private WallpaperCallback callback;

    //----------------------------------------------------------- STATIC METHODS --------------------------------------------------------------------

    private WallpaperSetter() {
        //nothing to do here
    }

    public static void setWallpaperFromPath(final Context context, final String path, final WallpaperTarget target, final WallpaperCallback callback) {

        // The previous request is cancelled on the calling thread; the new setter becomes current
        // only once the worker thread runs.
        cancelPending();

        //decode and set off the calling thread
        new Thread() {

            @Override
            public void run() {

                super.run();

                //create setter
                final WallpaperSetter setter = createSetter(context, target, callback);
                currentSetter = setter;

                //extract bitmap from path
                setter.bitmap = BitmapUtils.decodeFile(path, setter.desiredWidth, setter.desiredHeight);
                // If decoding returned null, getHeight in scaleBitmap throws, the exception is
                // caught, and the null bitmap is passed on unchanged.
                setter.bitmap = scaleBitmap(setter);

                //apply
                applyWallpaper(setter);

                //notify callback
                notifyCallback(setter);
            }

        }.start();
    }

    public static void setWallpaperFromResource(final Context context, final Resources resources, final int resId, final WallpaperTarget target, final WallpaperCallback callback) {

        cancelPending();

        //decode and set off the calling thread
        new Thread() {

            @Override
            public void run() {

                super.run();

                //create setter
                final WallpaperSetter setter = createSetter(context, target, callback);
                currentSetter = setter;

                //extract bitmap from resource
                setter.bitmap = BitmapUtils.decodeResource(resources, resId, setter.desiredWidth, setter.desiredHeight);
                setter.bitmap = scaleBitmap(setter);


                //apply
                applyWallpaper(setter);

                //notify callback
                notifyCallback(setter);
            }

        }.start();
    }

    private static WallpaperSetter createSetter(final Context context, final WallpaperTarget target, final WallpaperCallback callback) {

        //create basic section
        WallpaperSetter setter = new WallpaperSetter();
        setter.target = target;
        setter.callback = callback;

        //init wallpaper manager
        setter.wallpaperManager = WallpaperManager.getInstance(context);
        // The desired size comes from the wallpaper manager; when either side is 0 or less, the
        // default display size is used, or 400x800 when no window manager is available.
        setter.desiredWidth = setter.wallpaperManager.getDesiredMinimumWidth();
        setter.desiredHeight = setter.wallpaperManager.getDesiredMinimumHeight();
        if ((setter.desiredWidth <= 0) || (setter.desiredHeight <= 0)) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                setter.desiredWidth = point.x;
                setter.desiredHeight = point.y;
            } else {
                setter.desiredWidth = 400;
                setter.desiredHeight = 800;
            }
        }

        //tracking
        setter.active = true;
        // The screen width is used later to centre the scaled image.
        setter.displayMetrics = context.getResources().getDisplayMetrics();

        return setter;
    }

    private static void applyWallpaper(final WallpaperSetter setter) {

        // Inactive means a newer request has called cancelPending since this one started.
        if (!setter.active) {
            return;
        }

        try {
            // Exceptions from setBitmap are printed and swallowed, so the caller still gets its
            // callback.
            switch (setter.target) {

                case SYSTEM:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        setter.wallpaperManager.setBitmap(setter.bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                    } else {
                        setter.wallpaperManager.setBitmap(setter.bitmap);
                    }
                    break;

                case LOCK_SCREEN:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        setter.wallpaperManager.setBitmap(setter.bitmap, null, true, WallpaperManager.FLAG_LOCK);
                    }
                    break;

                case SYSTEM_AND_LOCK_SCREEN:
                    setter.wallpaperManager.setBitmap(setter.bitmap);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static Bitmap scaleBitmap(final WallpaperSetter setter) {

        //apply matrix
        Bitmap target = setter.bitmap;
        try {
            int srcHeight = target.getHeight();
            int srcWidth = target.getWidth();
            float scaleRatio = (float) setter.desiredHeight / (float) srcHeight;
            int nuWidth = (int) (scaleRatio * (float) srcWidth);
            // A negative offset occurs when the scaled image is narrower than the screen: a scaled
            // width of 600 gives -240, so the image moves right by 240 in an 840px-wide bitmap.
            int offsetX = nuWidth / 2 - setter.displayMetrics.widthPixels / 2;
            scaleRatio = (float) setter.desiredHeight / (float) srcHeight;
            int nuHeight = (int) (scaleRatio * (float) srcHeight);

            scaleMatrix.reset();
            float xScale = (float) nuWidth / srcWidth;
            scaleMatrix.setScale(xScale, scaleRatio);
            scaleMatrix.postTranslate(-offsetX, 0);

            Bitmap scaledBitmap = Bitmap.createBitmap(nuWidth - offsetX, nuHeight, Bitmap.Config.ARGB_8888);
            scaleCanvas.setBitmap(scaledBitmap);
            scaleCanvas.drawBitmap(target, scaleMatrix, null);
            target = scaledBitmap;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return target;
    }

    private static void notifyCallback(final WallpaperSetter setter) {

        // Posted even when there is no callback; the null check happens on the main thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {

                if (setter.callback != null) {
                    setter.callback.onComplete();
                }
            }
        });
    }

    private static void cancelPending() {

        //terminate active setter, if one exists
        if (currentSetter != null) {
            // This only clears the flag, so a thread already past the active check in
            // applyWallpaper still sets its bitmap.
            currentSetter.active = false;
            currentSetter = null;
        }
    }
}
