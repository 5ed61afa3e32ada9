package com.valrator.lockscreen.locker.activity.lockstyle;

import android.animation.Animator;
import android.view.View;

// Shows the blur panel when the animation starts and marks it visible when it ends.
class BlurPanelShowListener implements Animator.AnimatorListener {

    /**
     * Must be set before the animation starts; the callbacks use it without a null check.
     */
    LockOnlineStyleActivity activity;

    @Override
    public void onAnimationStart(Animator animator) {
        activity.blurPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Set only at the end, so back presses during the slide-in go to the activity.
        activity.panelVisible = true;
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
