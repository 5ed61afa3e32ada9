/*
 * Measures a linear layout as a square whose side is a third of the stored screen width minus 2,
 * 238 for a width of 720.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.utils.ScreenSize;

public class SquareLinearLayout extends LinearLayout {
    private ScreenSize screenMetrics;

    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenMetrics = ScreenSize.getInstance();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = screenMetrics.width;
        length = (length / 3) - 2;
        setMeasuredDimension(length, length);
        // A fixed size passed to getChildMeasureSpec becomes an EXACTLY spec, so the children are
        // laid out within that same square.
        super.onMeasure(getChildMeasureSpec(widthMeasureSpec, 0, length),
                getChildMeasureSpec(heightMeasureSpec, 0, length));
    }
}
