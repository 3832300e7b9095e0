package com.elbelix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wave drawn across the view's lower half that keeps rolling sideways. The number of peaks across
 * the width and the seconds one full roll takes are shared by every Surfer on screen, and the
 * loading screens set them before they show.
 */
public class Surfer extends View {

    private static int numPeaks = 3;
    private static int loopDurationSec = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public Surfer(Context context) {
        super(context);
        init();
    }

    public Surfer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Surfer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x8033B5E5);
    }

    /**
     * Number of wave peaks across the view's width; values below 1 count as 1.
     */
    public static void setNumPeaks(int peaks) {
        numPeaks = Math.max(1, peaks);
    }

    /**
     * Seconds the wave takes to roll by one full wavelength; values below 1 count as 1.
     */
    public static void setLoopDuration(int seconds) {
        loopDurationSec = Math.max(1, seconds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }

        long loopMs = loopDurationSec * 1000L;
        // Phase in [0, 2 pi): how far the wave has rolled in the current loop.
        double phase = 2 * Math.PI * (SystemClock.uptimeMillis() % loopMs) / loopMs;
        double waveLength = (double) width / numPeaks;
        float amplitude = height / 4f;
        float baseLine = height / 2f;

        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            float y = (float) (baseLine + amplitude * Math.sin(2 * Math.PI * x / waveLength - phase));
            path.lineTo(x, y);
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);

        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
