/*
 * Wraps a CountDownTimer for one 20-second question and keeps the time left across pause and
 * start, so a resumed countdown goes on from the last tick. Once done is set, start does nothing
 * and cancel reports nothing. The listener gets onTick each second, onFinished on timeout, and
 * onCanceled at most once, with the time spent.
 */
package com.android.launcher3.util.crosspromo.tryquiz.timer;

import android.os.CountDownTimer;

/**
 * Counts one question's 20 seconds down in one-second ticks. pause and complete stop it quietly;
 * cancel stops it and reports the time spent; running out reports onFinished.
 */
public class QuestionTimer {

    public static final long QUESTION_TIME = 20000L;
    private static final long TICK = 1000L;

    private final TimerListener listener;
    private CountDownTimer countDown;
    private long timeLeft = QUESTION_TIME;
    private boolean done;

    public QuestionTimer(TimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Prevents two countdowns running at once, and any restart after the question has ended.
        if (done || countDown != null) {
            return;
        }
        countDown = new CountDownTimer(timeLeft, TICK) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Updated only on ticks, so after a pause up to one tick of elapsed time is
                // counted again.
                timeLeft = millisUntilFinished;
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                timeLeft = 0;
                done = true;
                countDown = null;
                if (listener != null) {
                    listener.onFinished();
                }
            }
        };
        countDown.start();
    }

    public void pause() {
        stop();
    }

    public void complete() {
        stop();
        done = true;
    }

    public void cancel() {
        stop();
        if (!done) {
            done = true;
            if (listener != null) {
                // For example, a cancel after a tick showing 13000 ms left reports 7000 ms spent.
                listener.onCanceled(QUESTION_TIME - timeLeft);
            }
        }
    }

    private void stop() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }
}
