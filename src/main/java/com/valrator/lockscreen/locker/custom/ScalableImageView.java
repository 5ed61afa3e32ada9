package com.valrator.lockscreen.locker.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.activity.wallpaper.crop.CropImageViewBase;
import com.valrator.lockscreen.locker.activity.wallpaper.crop.RotatedBitmap;

/**
 * Shows a bitmap fitted into the view and centred; getImageMatrix() maps its pixels to the view.
 */
public class ScalableImageView extends CropImageViewBase {

    /** The bitmap shown, or null. */
    protected Bitmap image;

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With fit false a zoom already applied is kept. */
    public void setBitmap(Bitmap bitmap, boolean fit) {
        image = bitmap;
        setImage(bitmap == null ? null : new RotatedBitmap(bitmap, 0), fit);
    }
}
