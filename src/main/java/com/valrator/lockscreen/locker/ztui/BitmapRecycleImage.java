/*
 * An ImageView that draws exactly as the platform ImageView does. The one difference is that any
 * exception thrown while drawing is caught and dropped, so that frame is left undrawn and the
 * exception does not leave onDraw.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BitmapRecycleImage extends ImageView {
    private final String tag = "BitmapRecycleImage";

    public BitmapRecycleImage(Context context) {
        super(context);
    }

    public BitmapRecycleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }
}
