/*
 * Measures a linear layout as a square whose side is a sixth of the stored screen width minus 2,
 * for example 118 for a width of 720.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.utils.ScreenSize;

public class SixLinearLayout extends LinearLayout {
    private ScreenSize screenMetrics;

    public SixLinearLayout(Context context) {
        super(context);
    }

    public SixLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenMetrics = ScreenSize.getInstance();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = screenMetrics.width;
        length = (length / 6) - 2;
        setMeasuredDimension(length, length);
        // getChildMeasureSpec with a fixed child size yields an EXACTLY spec of that size, so
        // LinearLayout's own pass ends at the same square.
        super.onMeasure(getChildMeasureSpec(widthMeasureSpec, 0, length),
                getChildMeasureSpec(heightMeasureSpec, 0, length));
    }
}
