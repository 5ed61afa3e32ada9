/*
 * Draws the view's bitmap drawable from the top-left corner, shrunk to fit a square view and
 * tinted through a color matrix built from the shared static currentColor. onMeasure fixes the
 * square side, and onDraw uses it to compute the scale. The tint filter is built only in the
 * constructor. onDraw does not call super, so this drawing replaces the usual ImageView drawing.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.R;

public class DigitShapeImageView extends ImageView {

    private Context appContext;
    private Bitmap bitmap = null;
    private Bitmap secondaryBitmap = null;
    /**
     * Static and public, so it is shared by every instance, and each constructor resets it to the
     * digit_normal resource color before building its filter.
     */
    public static int currentColor = 0xFF555555;
    private int digitColor;
    private float sourceSize;
    private float measuredSize;
    private ColorMatrixColorFilter colorFilter;
    private final Matrix matrix = new Matrix();
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public DigitShapeImageView(Context context) {
        this(context, null);
    }

    public DigitShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        appContext = context.getApplicationContext();
        digitColor = appContext.getResources().getColor(R.color.digit_normal);
        currentColor = digitColor;
        applyColorFilter();
    }

    /**
     * Builds a diagonal matrix with no offsets that scales each channel by currentColor's channel
     * divided by the same channel of 0xFFF0F0F0. For 0xFFF555555, red scales by 85/240 ≈ 0.354, so
     * a source red of 240 comes out as 85, and alpha stays at 255/255 = 1.
     */
    private void applyColorFilter() {
        float[] colorMat = new float[20];
        colorMat[0] = (float) Color.red(currentColor) / (float) Color.red(0xFFF0F0F0);
        colorMat[6] = (float) Color.green(currentColor) / (float) Color.green(0xFFF0F0F0);
        colorMat[12] = (float) Color.blue(currentColor) / (float) Color.blue(0xFFF0F0F0);
        colorMat[18] = (float) Color.alpha(currentColor) / (float) Color.alpha(0xFFF0F0F0);
        colorFilter = new ColorMatrixColorFilter(colorMat);
        paint.setColorFilter(colorFilter);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int desiredSize = getSuggestedMinimumWidth();
        int widthSize = measureAxis(widthSpec, desiredSize);
        desiredSize = getSuggestedMinimumHeight();
        int heightSize = measureAxis(heightSpec, desiredSize);

        // The smaller axis wins so the view is square: EXACTLY 120 wide by EXACTLY 150 high gives
        // 120 × 120.
        int size = Math.min(widthSize, heightSize);
        measuredSize = size;
        setMeasuredDimension(size, size);
    }

    /**
     * UNSPECIFIED takes the desired minimum, AT_MOST caps it at the spec size, and EXACTLY or any
     * other mode takes the spec size.
     */
    private int measureAxis(int measureSpec, int desired) {
        int result;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                result = desired;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, desired);
                break;
            case MeasureSpec.EXACTLY:
            default:
                result = specSize;
                break;
        }

        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        // If the drawable is not a BitmapDrawable, the field keeps the bitmap from an earlier
        // draw. With none yet, nothing is drawn.
        if (bitmap == null) {
            return;
        }
        sourceSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
        float scale = (measuredSize) / sourceSize;
        // Capped at 1 so bitmaps only shrink: a 192-pixel bitmap in a 96-pixel view scales by 0.5,
        // and a 64-pixel one stays at 1.
        scale = Math.min(scale, 1.0f);
        matrix.reset();
        matrix.preScale(scale, scale);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

}
