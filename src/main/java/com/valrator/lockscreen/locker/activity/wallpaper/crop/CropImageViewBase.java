package com.valrator.lockscreen.locker.activity.wallpaper.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a turned bitmap fitted into the view and centred. A zoom on top of the fit is kept when a
 * new image is set without reset. A replaced bitmap goes to the Recycler, if one is set.
 */
public class CropImageViewBase extends ImageView {

    public interface Recycler {
        void recycle(Bitmap bitmap);
    }

    private RotatedBitmap image;
    private Recycler recycler;
    /** Fits the turned picture into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** Zoom on top of the fit; identity shows the whole picture. */
    private final Matrix suppMatrix = new Matrix();

    public CropImageViewBase(Context context) {
        this(context, null);
    }

    public CropImageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(Recycler recycler) {
        this.recycler = recycler;
    }

    public void setImage(RotatedBitmap bitmap, boolean resetSupp) {
        Bitmap old = image == null ? null : image.getBitmap();
        image = bitmap;
        setImageBitmap(bitmap == null ? null : bitmap.getBitmap());
        if (old != null && recycler != null && (bitmap == null || bitmap.getBitmap() != old)) {
            recycler.recycle(old);
        }
        if (resetSupp) {
            suppMatrix.reset();
        }
        fit();
    }

    public void clearBitmap() {
        setImage(null, true);
    }

    /** The zoom over the fitted picture; 1 when the whole picture is shown. */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void zoomToFit() {
        suppMatrix.reset();
        fit();
    }

    /** Maps pixels of the turned picture to the view (the turn itself is left out). */
    public Matrix getUnrotatedMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        return matrix;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit();
    }

    private void fit() {
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float width = image.getWidth();
        float height = image.getHeight();
        float scale = Math.min(getWidth() / width, getHeight() / height);
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        Matrix display = image.getRotateMatrix();
        display.postConcat(getUnrotatedMatrix());
        setImageMatrix(display);
    }
}
