package com.talvivia.android.browserlibrary.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Draws a loading indicator on its target view and runs the animators that move it.
 */
public abstract class BaseIndicator {
  public enum Action {
    START, END, CANCEL
  }

  private View target;
  private List<Animator> animators;

  public void setTarget(View target) {
    this.target = target;
  }

  protected int getWidth() {
    return target.getWidth();
  }

  protected int getHeight() {
    return target.getHeight();
  }

  /**
   * Every animation frame redraws the target.
   */
  protected ValueAnimator.AnimatorUpdateListener redrawOnUpdate() {
    return new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        target.postInvalidate();
      }
    };
  }

  public abstract void draw(Canvas canvas, Paint paint);

  protected abstract List<Animator> createAnimators();

  public void start() {
    animators = createAnimators();
    setState(Action.START);
  }

  public void setState(Action action) {
    // Before start() there is nothing to run or stop.
    if (animators == null) {
      return;
    }
    for (Animator animator : animators) {
      if (action == Action.START) {
        if (!animator.isStarted()) {
          animator.start();
        }
      } else if (action == Action.END) {
        animator.end();
      } else {
        animator.cancel();
      }
    }
  }
}
