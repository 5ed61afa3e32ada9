package com.valrator.lockscreen.locker.activity.wallpaper.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the angle it is shown at (any multiple of 90 degrees, negative or past 360).
 * Width and height are those of the turned picture.
 */
public class RotatedBitmap {

    private final Bitmap bitmap;
    private final int rotation;

    public RotatedBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** True when a quarter turn swaps width and height. */
    public boolean isSwapped() {
        return rotation / 90 % 2 != 0;
    }

    public int getWidth() {
        return isSwapped() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public int getHeight() {
        return isSwapped() ? bitmap.getWidth() : bitmap.getHeight();
    }

    /** Maps bitmap pixels to the turned picture, whose top left corner is at 0,0. */
    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        return matrix;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
