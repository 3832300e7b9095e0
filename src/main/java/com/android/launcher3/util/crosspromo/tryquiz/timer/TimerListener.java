package com.android.launcher3.util.crosspromo.tryquiz.timer;

public interface TimerListener {

    /**
     * @param timeLeft milliseconds left
     */
    void onTick(long timeLeft);

    /**
     * @param timeSpent milliseconds run before the cancel
     */
    void onCanceled(long timeSpent);

    void onFinished();
}
