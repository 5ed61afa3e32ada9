/*
 * A FrameLayout that reports every touch event reaching its own onTouchEvent as handled. Touches
 * that no child consumes stop here instead of falling through to views behind it. Children still
 * receive events first, because interception is not overridden.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 拦截所有触摸事件的布局
 */
public class CatchTouchLayout extends FrameLayout{

    public CatchTouchLayout(Context context) {
        super(context);
    }

    public CatchTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatchTouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN makes this layout the target for the rest of that
        // gesture.
        return true;
    }
}
