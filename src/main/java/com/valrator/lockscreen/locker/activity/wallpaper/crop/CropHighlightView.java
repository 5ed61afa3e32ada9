package com.valrator.lockscreen.locker.activity.wallpaper.crop;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.valrator.lockscreen.locker.custom.CropGridOverlay;

/**
 * The rectangular crop frame of the wallpaper crop screen, in pixels of the turned preview
 * bitmap; its shape may be free or fixed.
 */
public class CropHighlightView extends CropGridOverlay {

    public CropHighlightView(View view) {
        super(view);
    }

    public void setup(Matrix matrix, Rect imageRect, RectF cropRect, boolean fixedAspect) {
        setup(matrix, imageRect, cropRect, CropShape.RECT);
        this.fixedAspect = fixedAspect;
    }

    public void setFocused(boolean focused) {
        setActive(focused);
    }

    /** The frame in pixels of the image as decoded at full size (preview pixels * sampleSize). */
    public Rect getCropRect(int sampleSize) {
        Rect rect = getCropRect();
        return new Rect(rect.left * sampleSize, rect.top * sampleSize,
                rect.right * sampleSize, rect.bottom * sampleSize);
    }
}
