package com.valrator.lockscreen.locker.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Small view animations and touch checks of the lock screen.
 */
public class ViewAnimUtils {

    /**
     * Shows view and fades it from one alpha to another in 300 ms; at the end it gets
     * visibilityAtEnd (View.VISIBLE, INVISIBLE or GONE).
     */
    public static void fadeAlpha(final View view, float from, float to, final int visibilityAtEnd) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibilityAtEnd);
            }
        });
        animator.start();
    }

    /**
     * Whether the touch, in screen coordinates, is over view.
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Puts the drawable above the text.
     */
    @SuppressWarnings("deprecation")
    public static void setTextDrawable(Context context, TextView textView, int drawableRes) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(drawableRes), null, null);
    }
}
