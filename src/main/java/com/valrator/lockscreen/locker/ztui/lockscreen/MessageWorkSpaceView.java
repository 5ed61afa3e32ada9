/*
 * A RecyclerView that turns off overscroll when inflated and, whenever a touch event lands on one
 * of its children, asks its parent not to intercept, so the items keep the gesture.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valrator.lockscreen.locker.utils.ViewAnimUtils;

public class MessageWorkSpaceView extends RecyclerView {
    public MessageWorkSpaceView(Context context) {
        super(context);
    }

    public MessageWorkSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getChildCount() >= 1) {
            for (int index = 0; index < getChildCount(); index++) {
                View view = getChildAt(index);
                // The check runs for every event type. ViewGroup clears the request itself when
                // the next gesture starts, so it lasts only for the current gesture.
                if (ViewAnimUtils.isTouchInside(view, event)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
