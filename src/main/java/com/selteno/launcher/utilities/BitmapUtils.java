/*
 * Image helpers. scaleAndCrop resizes a bitmap by one ratio and cuts out its centered part at the
 * target size. toCircle uses scaleAndCrop to make a square image, then masks it to a filled circle
 * with transparent corners.
 */
package com.selteno.launcher.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapUtils {
    // Public Static Methods ++++++++++++++++++++++++++++++++++++++++
    public static Bitmap toCircle(Bitmap bitmapimg) {

        Bitmap output = null;
        try {
            // keep regular aspect ratio while cropping
            int bitmapMin = Math.min(bitmapimg.getWidth(), bitmapimg.getHeight());
            // The square's side is the shorter edge, so a 300x200 input gives a 200x200 output.
            output = Bitmap.createBitmap(bitmapMin, bitmapMin,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // Exact mode scales the image to cover the square, so it is at least bitmapMin on both
            // sides before the centered crop; 300x200 keeps scale 1 and is cut from x=50 to
            // 200x200.
            Bitmap scaledImg = scaleAndCrop(bitmapimg, bitmapMin, bitmapMin, true, true);

            final int color = 0xff424242;
            Paint paint = new Paint();
            Rect maskRect = new Rect(0, 0, bitmapMin, bitmapMin);

            paint.setAntiAlias(true);
            // Clears the canvas to transparent, so pixels outside the circle stay clear.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);

            canvas.drawCircle(scaledImg.getWidth() / 2,
                    bitmapMin / 2,
                    bitmapMin / 2,
                    paint);

            // SRC_IN keeps image pixels only where the circle was drawn, using the circle's alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // Source and destination are both the top-left bitmapMin square, which after the crop
            // covers the whole scaled image.
            canvas.drawBitmap(scaledImg, maskRect, maskRect, paint);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }
        return output;
    }

    public static Bitmap scaleAndCrop(Bitmap srcBmp, int targetWidth, int targetHeight, boolean canBeSmaller, boolean is_exact) {

        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();

        Matrix matrix = new Matrix();

        float widthRatio = (float) targetWidth / width;
        float heightRatio = (float) targetHeight / height;

        float scale = 1;

        if (is_exact) {
            // Exact mode takes the larger ratio to cover the target, and fit mode the smaller one
            // to lie inside it: 400x200 to 100x100 gives ratios 0.25 and 0.5, so exact yields
            // 200x100 and fit yields 100x50.
            scale = Math.max(widthRatio, heightRatio);
        } else {
            scale = Math.min(widthRatio, heightRatio);
        }

        // With canBeSmaller false in fit mode, scale is capped at 1, so the image is never
        // enlarged.
        if (!canBeSmaller) {
            if (scale >= 1 && !is_exact) {
                scale = 1;
            }
        }

        matrix.preScale(scale, scale);

        Bitmap resizedBitmap = Bitmap.createBitmap(srcBmp, 0, 0, width, height, matrix, false);

        int deltaWidth = Math.min(targetWidth, resizedBitmap.getWidth());
        int deltaHeight = Math.min(targetHeight, resizedBitmap.getHeight());

        // The offsets center the crop, so the 200x100 example is cut from (50, 0) to 100x100; a
        // side shorter than the target is kept whole, and an odd difference leaves the result one
        // pixel larger than the target.
        int centerWidth = (resizedBitmap.getWidth() - deltaWidth) / 2;
        int centerHeight = (resizedBitmap.getHeight() - deltaHeight) / 2;

        return Bitmap.createBitmap(resizedBitmap, centerWidth, centerHeight, resizedBitmap.getWidth() - (centerWidth * 2), resizedBitmap.getHeight() - (centerHeight * 2));
    }
}
