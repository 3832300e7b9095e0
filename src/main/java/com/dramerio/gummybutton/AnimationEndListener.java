package com.dramerio.gummybutton;

import android.view.View;

/**
 * Told when both scale animations of a GummyButtonAnimator have ended.
 */
public interface AnimationEndListener {
    void onAnimationEnd(View view);
}
