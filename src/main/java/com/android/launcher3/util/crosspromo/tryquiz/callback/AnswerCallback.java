package com.android.launcher3.util.crosspromo.tryquiz.callback;

/**
 * Called when an answer animation has finished.
 */
public interface AnswerCallback {

    void onAnswered();
}
