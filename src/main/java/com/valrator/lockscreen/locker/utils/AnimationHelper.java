package com.valrator.lockscreen.locker.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fade animations for views that show or hide a hint.
 */
public class AnimationHelper {

    public static Animation fadeIn() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        return animation;
    }

    public static Animation fadeOut() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        return animation;
    }
}
