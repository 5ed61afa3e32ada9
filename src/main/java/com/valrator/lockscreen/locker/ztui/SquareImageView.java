/*
 * Measures an image view as a square half the stored screen width, 360 for a width of 720, without
 * calling the superclass, so the drawable and the parent's specs play no part.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.utils.ScreenSize;

public class SquareImageView extends ImageView {

    private ScreenSize screenMetrics;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenMetrics = ScreenSize.getInstance();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = screenMetrics.width;
        length = length / 2;
        setMeasuredDimension(length, length);
    }
}
