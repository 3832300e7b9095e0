/*
 * Types text into itself one character at a time, using a Handler bound to the thread that created
 * the view, and draws a block cursor after the text while typing is active. typeText posts one
 * delayed runnable per prefix. The last of these starts the cursor blink loop and schedules
 * finishRunnable, which cancels everything and then calls the caller's callback. typeText calls
 * cancelTyping first, so only one sequence runs at a time.
 */
package com.selteno.launcher.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.selteno.launcher.utilities.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class TypewriterTextView extends AppCompatTextView {
    private Context context;

    private Handler handler = new Handler();
    private List<Runnable> pendingRunnables = new ArrayList<>();

    private Runnable blinkRunnable;
    private Runnable finishRunnable;

    private TypingCallback finishCallback;

    private Paint cursorPaint;
    private int cursorWidth;
    private int cursorLeftMargin;
    private int cursorTopMargin;

    private Rect textBounds = new Rect();

    /**
     * Gap in ms between characters; it is also the delay before the first character appears.
     */
    private long typingDelay = 90;

    private boolean typing = false;

    private int minAlpha = 0;
    private int maxAlpha = 255;

    /**
     * The cursor alpha toggles every 150 ms. finishDelay is the wait after the last character
     * before finishRunnable fires.
     */
    private int blinkInterval = 150;
    private int finishDelay = 600;

    public TypewriterTextView(Context context) {
        super(context);
        initialize();
    }

    public TypewriterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TypewriterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        context = TypewriterTextView.this.getContext();

        cursorPaint = new Paint();
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(Color.WHITE);

        cursorWidth = DensityUtils.dpToPx(context, 15);
        cursorLeftMargin = DensityUtils.dpToPx(context, 3);
        cursorTopMargin = DensityUtils.dpToPx(context, 7);

        blinkRunnable = new Runnable() {
            @Override
            public void run() {
                // Any alpha other than minAlpha switches to minAlpha, so the cursor alternates
                // between hidden and fully opaque. The runnable reposts itself until cancelTyping
                // removes it.
                int nextAlpha = (cursorPaint.getAlpha() == minAlpha) ? maxAlpha : minAlpha;
                cursorPaint.setAlpha(nextAlpha);

                invalidate();
                handler.postDelayed(this, blinkInterval);
            }
        };

        // The callback is kept before cancelTyping clears it, and runs after it, so text the
        // callback starts typing on this view is not cancelled.
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                TypingCallback callback = finishCallback;
                cancelTyping();

                if (callback != null) {
                    callback.onTypingFinished();
                }
            }
        };
    }

    public void typeText(final String text, final TypingCallback callback) {
        cancelTyping();

        finishCallback = callback;
        typing = true;

        // Character k appears after typingDelay * (k + 1) ms. Example: "Hi" shows "H" at 90 ms and
        // "Hi" at 180 ms; blinking then starts, and the callback runs at 780 ms.
        long accumulatedDelay = typingDelay;

        // With empty text this loop posts nothing, so no blink or finish is scheduled and the
        // callback is not called.
        for (int index = 0; index < text.length(); index ++) {
            final String prefix = text.substring(0, index + 1);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    TypewriterTextView.this.setText(prefix);

                    // Only the full-length prefix equals the text, so blinking and finishing are
                    // scheduled exactly once.
                    if (prefix.equals(text)) {
                        handler.post(blinkRunnable);
                        handler.postDelayed(finishRunnable, finishDelay);
                    }
                }
            };

            pendingRunnables.add(runnable);

            handler.postDelayed(runnable, accumulatedDelay);
            accumulatedDelay += typingDelay;
        }

        // The cursor stays fully opaque while characters are still being typed.
        cursorPaint.setAlpha(maxAlpha);
    }

    public void cancelTyping() {
        typing = false;

        for (Runnable runnable : pendingRunnables) {
            handler.removeCallbacks(runnable);
        }

        handler.removeCallbacks(blinkRunnable);
        handler.removeCallbacks(finishRunnable);

        // With the callback cleared, a cancelled sequence never reports completion.
        finishCallback = null;

        cursorPaint.setAlpha(minAlpha);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The cursor is positioned from the measured text bounds. Its left edge is
        // textBounds.right + 3dp and its right edge is textBounds.right + 15dp - 3dp, giving a
        // 9dp-wide bar inset 7dp from the top and bottom.
        if (typing) {
            textBounds.setEmpty();
            getPaint().getTextBounds(getText().toString(), 0, getText().length(), textBounds);

            int left = textBounds.right + cursorLeftMargin;
            int top = cursorTopMargin;
            int right = textBounds.right + cursorWidth - cursorLeftMargin;
            int bottom = getHeight() - cursorTopMargin;

            canvas.drawRect(left, top, right, bottom, cursorPaint);
        }
    }

    public interface TypingCallback {
        void onTypingFinished();
    }
}
