/*
 * A ScrollView that passes each scroll-position change and each touch event to one optional
 * listener. onScrollChanged notifies the listener after ScrollView has updated, and onTouchEvent
 * notifies it before ScrollView handles the event.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    /**
     * Holds a single listener; setting a new one replaces it, and null turns notification off.
     */
    private ScrollViewListener listener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) listener.onScrolled(this, l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            // The listener sees the event first but cannot consume it; the return value comes only
            // from ScrollView.
            listener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Implement in the activity/fragment/view that you want to listen to the scroll event
     */
    public interface ScrollViewListener {
        void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
        void onTouch(MotionEvent event);
    }
}
