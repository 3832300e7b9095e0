/*
 * Marks a quiz answer by setting its background to green or red and popping it to 108% scale, then
 * animates it back over 700 ms and calls AnswerCallback.onAnswered when that animation ends. The
 * public methods only choose colours, and each of them goes through flash. One shared instance is
 * created lazily, without locking.
 */
package com.android.launcher3.util.crosspromo.tryquiz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.android.launcher3.util.crosspromo.tryquiz.callback.AnswerCallback;

/**
 * Colours the answer buttons after a choice (green for right, red for wrong), holds the colour a
 * moment and then calls back.
 */
public class AnswerAnimator {

    public static final int CORRECT_COLOR = Color.rgb(67, 160, 71);
    public static final int WRONG_COLOR = Color.rgb(229, 57, 53);
    /**
     * Duration of the scale-back, which is also the delay before the callback runs.
     */
    private static final long HOLD_MILLIS = 700;

    private static AnswerAnimator instance;

    public static AnswerAnimator getInstance() {
        if (instance == null) {
            instance = new AnswerAnimator();
        }
        return instance;
    }

    public void animateCorrectAnswer(Context context, View answerView, AnswerCallback callback) {
        flash(answerView, CORRECT_COLOR, callback);
    }

    public void animateWrongAnswer(Context context, View answerView, AnswerCallback callback) {
        flash(answerView, WRONG_COLOR, callback);
    }

    /**
     * Shows the wrong choice in red and the right answer in green.
     */
    public void animateFinalWrongAnswer(Context context, View answerView, View correctView, AnswerCallback callback) {
        // The right answer is coloured at once, without animation; only the chosen view pops.
        if (correctView != null) {
            correctView.setBackgroundColor(CORRECT_COLOR);
        }
        flash(answerView, WRONG_COLOR, callback);
    }

    private void flash(View view, int color, final AnswerCallback callback) {
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAnswered();
                }
            }
        };
        // With no view, the callback still runs, immediately, so the quiz flow goes on.
        if (view == null) {
            done.run();
            return;
        }
        view.setBackgroundColor(color);
        view.setScaleX(1.08f);
        view.setScaleY(1.08f);
        // withEndAction runs only when the animation ends normally, so if another animation on
        // this view cancels it, onAnswered is not called.
        view.animate().scaleX(1f).scaleY(1f).setDuration(HOLD_MILLIS).withEndAction(done).start();
    }
}
