/*
 * Draws one of two bitmaps centered in the view, input_number while hasPut is set and
 * output_number otherwise, tinted by the shared static tintColor. The constructor decodes both
 * bitmaps and records the larger width and height, and onMeasure makes the view at least that
 * size. onDraw rebuilds the tint filter on every draw and does not call super, so the ImageView's
 * own drawable is not shown.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.LockerSettings;

public class InputImageView extends ImageView {

    private Context appContext;
    private Bitmap inputBitmap = null;
    private Bitmap outputBitmap = null;
    /**
     * Public and static, so one tint is shared by every instance and a change shows at each view's
     * next draw.
     */
    public static int tintColor = 0xFF555555;
    private int bitmapWidth;
    private int bitmapHeight;
    private int measuredWidth;
    private int measuredHeight;
    private LockerSettings inputStore;
    private boolean hasPut;
    private ColorMatrixColorFilter colorFilter;
    private Paint paint = new Paint();

    /**
     * invalidate only schedules a redraw, so on the UI thread the flag set right after is the
     * value that draw reads.
     */
    public void setmHasPut(boolean mHasPut) {
        invalidate();
        this.hasPut = mHasPut;
    }

    public InputImageView(Context context) {
        this(context, null);
    }

    public InputImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        appContext = context.getApplicationContext();
        inputStore = LockerSettings.getInstance(appContext);
        inputBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.input_number);
        outputBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.output_number);
        if (inputBitmap != null) {
            bitmapWidth = inputBitmap.getWidth();
            bitmapHeight = inputBitmap.getHeight();
        }

        // Keeps the larger bitmap size on each axis so either bitmap fits: 80 × 80 and 100 × 90
        // give 100 × 90. A bitmap that failed to decode adds nothing.
        if (outputBitmap != null) {
            bitmapWidth = bitmapWidth < outputBitmap.getWidth() ? outputBitmap.getWidth() : bitmapWidth;
            bitmapHeight = bitmapHeight < outputBitmap.getHeight() ? outputBitmap.getHeight() : bitmapHeight;
        }
    }

    /**
     * The same per-channel scaling relative to 0xFFF0F0F0: a tint of 0xFF555555 maps a channel
     * value of 240 to 85 and keeps alpha at full.
     */
    private void applyColorFilter() {
        float[] colorMat = new float[20];
        colorMat[0] = (float) Color.red(tintColor) / (float) Color.red(0xFFF0F0F0);
        colorMat[6] = (float) Color.green(tintColor) / (float) Color.green(0xFFF0F0F0);
        colorMat[12] = (float) Color.blue(tintColor) / (float) Color.blue(0xFFF0F0F0);
        colorMat[18] = (float) Color.alpha(tintColor) / (float) Color.alpha(0xFFF0F0F0);
        colorFilter = new ColorMatrixColorFilter(colorMat);
        paint.setColorFilter(colorFilter);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int desiredSize = getSuggestedMinimumWidth();
        int widthSize = measureAxis(widthSpec, desiredSize);
        desiredSize = getSuggestedMinimumHeight();
        int heightSize = measureAxis(heightSpec, desiredSize);
        measuredWidth = widthSize;
        measuredHeight = heightSize;

        // Raised to the bitmap size, so the view can grow past an EXACTLY spec: EXACTLY 60 wide
        // with a 100-pixel bitmap measures 100. This also keeps the centering offsets in onDraw
        // non-negative.
        measuredWidth = Math.max(measuredWidth, bitmapWidth);
        measuredHeight = Math.max(measuredHeight, bitmapHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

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
        // Any exception while drawing is swallowed, so a failed draw leaves that frame without the
        // bitmap.
        try {
            applyColorFilter();
            Bitmap bitmap = outputBitmap;
            if (hasPut)
                bitmap = inputBitmap;
            canvas.drawBitmap(bitmap, (measuredWidth - bitmapWidth) / 2F, (measuredHeight - bitmapHeight) / 2F, paint);
        } catch (Exception e) {
        }
    }
}
