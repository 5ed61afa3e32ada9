package com.talvivia.android.browserlibrary.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Three balls in a row that shrink and grow one after another.
 */
public class BallPulseIndicator extends BaseIndicator {
  private final float[] scales = {1f, 1f, 1f};

  @Override
  public void draw(Canvas canvas, Paint paint) {
    float spacing = 4;
    float radius = (Math.min(getWidth(), getHeight()) - spacing * 2) / 6;
    float x = getWidth() / 2 - (radius * 2 + spacing);
    float y = getHeight() / 2;
    for (int i = 0; i < 3; i++) {
      canvas.save();
      canvas.translate(x + (radius * 2 + spacing) * i, y);
      canvas.scale(scales[i], scales[i]);
      canvas.drawCircle(0, 0, radius, paint);
      canvas.restore();
    }
  }

  @Override
  protected List<Animator> createAnimators() {
    List<Animator> animators = new ArrayList<>();
    for (int i = 0; i < 3; i++) {
      final int index = i;
      ValueAnimator scaleAnim = ValueAnimator.ofFloat(1f, 0.3f, 1f);
      scaleAnim.setDuration(750);
      scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
      scaleAnim.setStartDelay(120 * (i + 1));
      scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          scales[index] = (float) animation.getAnimatedValue();
        }
      });
      scaleAnim.addUpdateListener(redrawOnUpdate());
      animators.add(scaleAnim);
    }
    return animators;
  }
}
