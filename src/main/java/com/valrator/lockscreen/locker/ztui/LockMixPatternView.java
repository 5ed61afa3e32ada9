package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.utils.LockerUtils;

/**
 * The mixed pattern (style 12): the 3x3 pattern where every cell has its own normal and pressed
 * image. Without images set by the caller it shows the applied ones
 * (LockerUtils.getMixPtNormalPath / getMixPtPressedPath, cells 0 to 8).
 */
public class LockMixPatternView extends LockPatternView {

    public interface OnPatternListener extends PatternListener {
    }

    private Bitmap[] normalBitmaps = new Bitmap[9];
    private Bitmap[] pressedBitmaps = new Bitmap[9];

    public LockMixPatternView(Context context) {
        this(context, null);
    }

    public LockMixPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 9; i++) {
            normalBitmaps[i] = BitmapFactory.decodeFile(LockerUtils.getMixPtNormalPath(this.context, i));
            pressedBitmaps[i] = BitmapFactory.decodeFile(LockerUtils.getMixPtPressedPath(this.context, i));
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
        invalidate();
    }

    public void setBitmapNormal(Bitmap[] bitmaps) {
        normalBitmaps = bitmaps;
    }

    public void setBitmapPressed(Bitmap[] bitmaps) {
        pressedBitmaps = bitmaps;
    }

    @Override
    protected void drawCell(Canvas canvas, int index, float left, float top, boolean pressed, boolean wrong) {
        drawBitmapInCell(canvas, pressed ? pressedBitmaps[index] : normalBitmaps[index], left, top, 1f, pressed, wrong);
    }

    @Override
    public void release() {
        super.release();
        for (int i = 0; i < 9; i++) {
            recycle(normalBitmaps[i]);
            recycle(pressedBitmaps[i]);
        }
    }
}
