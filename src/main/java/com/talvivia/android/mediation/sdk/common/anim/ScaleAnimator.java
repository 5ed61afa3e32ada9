/*
 * Shared helper that plays a pulse on an ImageView. Scale animators grow from 1 to 1.1 and shrink
 * back, each lasting the given duration in milliseconds. They are combined into animator sets that
 * start after a fixed 1300 ms delay.
 */
package com.talvivia.android.mediation.sdk.common.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

public class ScaleAnimator {
    private static ScaleAnimator instance;

    /**
     * Creates the shared instance on the first call. Later calls return the same object.
     */
    public static ScaleAnimator getInstance() {
        if (instance == null) {
            instance = new ScaleAnimator();
        }

        return instance;
    }

    public void pulse(ImageView icon, boolean applyAnimation, long duration) {
        // Returns without animating when applyAnimation is false or icon is null.
        if (!applyAnimation) {
            return;
        }
        if (icon == null) {
            return;
        }
        ObjectAnimator scaleXGrowAnim = ObjectAnimator.ofFloat(icon, "scaleX", 1f, 1.1f).setDuration(duration);
        ObjectAnimator scaleXShrinkAnim = ObjectAnimator.ofFloat(icon, "scaleX", 1.1f, 1f).setDuration(duration);
        AnimatorSet scaleXSet = new AnimatorSet();
        scaleXSet.playSequentially(scaleXGrowAnim, scaleXShrinkAnim);

        ObjectAnimator scaleYGrowAnim = ObjectAnimator.ofFloat(icon, "scaleY", 1f, 1.1f).setDuration(duration);
        ObjectAnimator scaleYShrinkAnim = ObjectAnimator.ofFloat(icon, "scaleY", 1.1f, 1f).setDuration(duration);
        AnimatorSet scaleYSet = new AnimatorSet();
        scaleXSet.playSequentially(scaleYGrowAnim, scaleYShrinkAnim);

        AnimatorSet bounceSet = new AnimatorSet();
        bounceSet.playTogether(scaleXSet, scaleYSet);
        bounceSet.setStartDelay(1300);
        bounceSet.start();
    }
}
