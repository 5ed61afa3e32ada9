package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image view used wherever a bitmap may be recycled while still shown (wallpapers, blurred
 * copies, pattern and timer pictures): it draws like BitmapRecycleImage, which leaves a frame
 * blank instead of failing on a recycled bitmap.
 */
public class RecyclingImageView extends BitmapRecycleImage {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
