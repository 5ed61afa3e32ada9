/*
 * A ViewPager whose paging can be switched off, with overscroll effects turned off when it is
 * inflated, and which keeps its parent from intercepting touches during a gesture. When enabled
 * with more than one child, it consumes every touch event it receives; with at most one child,
 * ViewPager's own handling decides. An IllegalArgumentException from ViewPager's touch handling is
 * caught, and the event is reported as unhandled.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockerViewPager extends ViewPager {

    /**
     * Recorded on ACTION_DOWN and compared with the latest position on up or cancel.
     */
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();
    /**
     * Only the attribute constructor sets this to true. A pager built with the one-argument
     * constructor starts with paging disabled until setPagingEnabled(true) is called.
     */
    private boolean pagingEnabled;

    public LockerViewPager(Context context) {
        super(context);
    }

    public LockerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (!pagingEnabled) {
                return false;
            }

            if (getChildCount() <= 1) {
                return super.onTouchEvent(event);
            }

            this.currentPoint.x = event.getX();
            this.currentPoint.y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                // From down through move the parent is asked not to intercept, so it cannot take
                // over the gesture; up or cancel lifts that request.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                getParent().requestDisallowInterceptTouchEvent(true);

            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
                // An up or cancel at exactly the down position is still passed to ViewPager so it
                // can settle and reset its drag state, and is then consumed.
                if (downPoint.x == this.currentPoint.x && downPoint.y == this.currentPoint.y) {
                    super.onTouchEvent(event);
                    return true;
                }

            }
            super.onTouchEvent(event);
            return true;
        } catch (IllegalArgumentException ignored) {
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (!pagingEnabled) {
                return false;
            }
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ignored) {
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

}
