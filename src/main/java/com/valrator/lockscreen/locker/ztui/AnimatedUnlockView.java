package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The animated "slide to unlock" hint under the lock screen (horizontal text sweep or vertical
 * arrows). The lock screen pauses it while covered and resumes it when shown again.
 */
public abstract class AnimatedUnlockView extends View {

    public AnimatedUnlockView(Context context) {
        super(context);
    }

    public AnimatedUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedUnlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void startAnimation(float alpha);

    public abstract void stopAnimation();

    public void pauseAnimation() {
        stopAnimation();
    }

    public void resumeAnimation(float alpha) {
        startAnimation(alpha);
    }
}
