/*
 * Animates a view's X and Y scale with two independent ValueAnimators, each with its own range and
 * duration, and notifies registered listeners once both have ended. animate stores the parameters,
 * cancels any previous animators, which resets the scale to 1, and starts fresh ones. Each end
 * callback clears its own animating flag, and whichever animator ends second finds
 * isAnimationFinished true. The endNotified guard then lets it call notifyListeners once per run.
 */
package com.dramerio.gummybutton;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GummyButtonAnimator {
  private View view;

  private float scaleXFrom;
  private float scaleXTo;
  private float scaleYFrom;
  private float scaleYTo;
  /**
   * Durations in milliseconds, passed straight to setDuration.
   */
  private int durationX;
  private int durationY;

  private ValueAnimator scaleXAnimator;
  private ValueAnimator scaleYAnimator;

  private boolean animatingX;
  private boolean animatingY;

  /**
   * Keeps the two end callbacks from notifying twice within one run.
   */
  private boolean endNotified;

  /**
   * Each listener is told which view finished, via onAnimationEnd(view).
   */
  private List<AnimationEndListener> listeners = new ArrayList<AnimationEndListener>();

  public GummyButtonAnimator(View view) {
    this.view = view;
  }

  public void animate(float scaleXFrom, float scaleXTo, float scaleYFrom, float scaleYTo, int durationX, int durationY) {
    this.scaleXFrom = scaleXFrom;
    this.scaleXTo = scaleXTo;
    this.scaleYFrom = scaleYFrom;
    this.scaleYTo = scaleYTo;
    this.durationX = durationX;
    this.durationY = durationY;

    cancelAnimations();
    startAnimations();
  }

  private void startAnimations() {
    // Reset so that a new run can notify again.
    endNotified = false;
    animatingX = true;

    scaleXAnimator = ValueAnimator.ofFloat(scaleXFrom, scaleXTo);
    scaleXAnimator.setDuration(durationX);
    scaleXAnimator.addUpdateListener(new AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Gets the float through the animated value's string form, then applies it as the view's X
        // scale.
        float value = Float.parseFloat(animation.getAnimatedValue().toString());
        view.setScaleX(value);
      }
    });
    scaleXAnimator.addListener(new AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        animatingX = false;
        if (isAnimationFinished() && !endNotified) {
          endNotified = true;
          notifyListeners();
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }
    });
    scaleXAnimator.start();

    animatingY = true;

    scaleYAnimator = ValueAnimator.ofFloat(scaleYFrom, scaleYTo);
    scaleYAnimator.setDuration(durationY);
    scaleYAnimator.addUpdateListener(new AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = Float.parseFloat(animation.getAnimatedValue().toString());
        view.setScaleY(value);
      }
    });
    scaleYAnimator.addListener(new AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        animatingY = false;
        if (isAnimationFinished() && !endNotified) {
          endNotified = true;
          notifyListeners();
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }
    });
    scaleYAnimator.start();
  }

  /**
   * Only update listeners are removed, so end() cannot push the end value onto the view before the
   * scale is reset to 1; the end callbacks stay attached.
   */
  public void cancelAnimations() {
    if (isActive(scaleXAnimator)) {
      scaleXAnimator.removeAllUpdateListeners();
      scaleXAnimator.end();
      scaleXAnimator = null;
      animatingX = false;
      view.setScaleX(1.0f);
    }

    if (isActive(scaleYAnimator)) {
      scaleYAnimator.removeAllUpdateListeners();
      scaleYAnimator.end();
      scaleYAnimator = null;
      animatingY = false;
      view.setScaleY(1.0f);
    }
  }

  private boolean isActive(ValueAnimator animator) {
    // Animators are set to null only by cancelAnimations, so one that finished normally still
    // counts here and is reset too.
    return animator != null;
  }

  public boolean isAnimationFinished() {
    return !animatingX && !animatingY;
  }

  public void addListener(AnimationEndListener listener) {
    listeners.add(listener);
  }

  public void removeListener(AnimationEndListener listener) {
    listeners.remove(listener);
  }

  private void notifyListeners() {
    for (AnimationEndListener listener : listeners)
      listener.onAnimationEnd(view);
  }
}
