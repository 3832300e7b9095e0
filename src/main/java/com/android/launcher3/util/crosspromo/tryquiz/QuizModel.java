package com.android.launcher3.util.crosspromo.tryquiz;

import java.io.Serializable;

/**
 * Base of the quiz data read from a promo item, which travels in fragment arguments.
 */
public abstract class QuizModel implements Serializable {
}
