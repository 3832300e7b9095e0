/*
 * Lets the result dialog tell the quiz that it was finished or cancelled.
 */
package com.android.launcher3.util.crosspromo.tryquiz;

public interface QuizCallback {

    void onQuizCompleted();

    void onQuizCancelled();
}
