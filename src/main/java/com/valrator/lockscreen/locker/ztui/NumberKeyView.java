/*
 * Draws one PIN entry indicator: a filled circle once a digit has been entered, otherwise the
 * output_number bitmap tinted toward the current colour. The constructor picks the colour from the
 * stored UNLOCK_STYLE value and its matching colour preference, and setColor can replace it.
 * updateColorFilter turns that colour into a matrix filter for the bitmap and a fill colour for
 * the circle. The view measures itself no smaller than the larger of its two bitmaps, frees them
 * when detached and decodes them again when reattached.
 */
package com.valrator.lockscreen.locker.ztui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;

public class NumberKeyView extends ImageView {

    /**
     * Static, so a single value is shared by all instances. A new view's constructor or any
     * setColor call overwrites it for every view, but each view's paints change only when its own
     * updateColorFilter runs.
     */
    public static int defaultColor = 0xff555555;
    private Paint tintPaint = new Paint();
    private Paint fillPaint = new Paint();
    private boolean filled;
    private ColorMatrixColorFilter colorFilter;
    private Bitmap inputBitmap = null;
    private Bitmap outputBitmap = null;
    /**
     * bitmapWidth and bitmapHeight hold the larger dimensions of the two bitmaps and serve as the
     * minimum measured size.
     */
    private int bitmapWidth;

    private int bitmapHeight;
    private int measuredWidth;
    private int measuredHeight;
    private BasedPrefs colorSettings;
    private Context context;
    private SharedPrefStore appConfig;

    public NumberKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        this.context = context.getApplicationContext();
        appConfig = SharedPrefStore.getInstance(this.context);
        colorSettings = new BasedPrefs(this.context);

        inputBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.input_number);
        outputBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.output_number);
        if (inputBitmap != null) {
            bitmapWidth = inputBitmap.getWidth();
            bitmapHeight = inputBitmap.getHeight();
        }

        // Example: an input bitmap of 60x60 and an output bitmap of 80x70 give a bitmap box of
        // 80x70.
        if (outputBitmap != null) {
            bitmapWidth = bitmapWidth < outputBitmap.getWidth() ? outputBitmap
                    .getWidth() : bitmapWidth;
            bitmapHeight = bitmapHeight < outputBitmap.getHeight() ? outputBitmap
                    .getHeight() : bitmapHeight;
        }

        // Values 2, 6 and 7 share DIGIT_COLOR; 3, 5, 8 and 11 each read their own key, and every
        // key defaults to white. Any other value leaves defaultColor unchanged, which may be a
        // colour set by an earlier instance.
        int lockerTpye = appConfig.getInt("UNLOCK_STYLE");
        if (lockerTpye == 2 || lockerTpye == 6 || lockerTpye == 7) {
            defaultColor = colorSettings.getInt("DIGIT_COLOR",
                    this.context.getResources().getColor(android.R.color.white));
        } else if (lockerTpye == 3) {
            defaultColor = colorSettings.getInt("PICTURE_FONT_COLOR",
                    this.context.getResources().getColor(android.R.color.white));
        } else if (lockerTpye == 5) {
            defaultColor = colorSettings.getInt("LPICTURE_FONT_COLOR",
                    this.context.getResources().getColor(android.R.color.white));
        } else if (lockerTpye == 8) {
            defaultColor = colorSettings.getInt("CIRCLE_FONT_COLOR",
                    this.context.getResources().getColor(android.R.color.white));
        } else if (lockerTpye == 11) {
            defaultColor = colorSettings.getInt("GRID_FONT_COLOR",
                    this.context.getResources().getColor(android.R.color.white));
        }


        // Runs after the colour is chosen so that both paints use it from the first draw.
        updateColorFilter();
    }

    /**
     * invalidate only schedules a redraw, so setting the flag after it still takes effect in the
     * next onDraw.
     */
    public void setmHasPut(boolean mHasPut) {
        invalidate();
        this.filled = mHasPut;
    }

    public NumberKeyView(Context context) {
        this(context, null);
    }

    public void playPulseAnimation() {
        // After a 50 ms delay the grow animators run together, then the shrink animators; each runs 250 ms.
        ObjectAnimator growX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.5f);
        growX.setDuration(250);

        ObjectAnimator growY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.5f);
        growY.setDuration(250);

        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(this, "scaleX", 1.5f, 1f);
        shrinkX.setDuration(250);

        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(this, "scaleY", 1.5f, 1f);
        shrinkY.setDuration(250);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(growX).with(growY);
        // after(growX) starts the shrink pair when growX ends, and growY ends at the same moment
        // because both last 250 ms. The key peaks at 1.5x and is back to normal size 550 ms after
        // the call.
        animatorSet.play(shrinkX).with(shrinkY).after(growX);

        animatorSet.setStartDelay(50);
        animatorSet.start();
    }

    public void setColor(int color) {
        defaultColor = color;
        updateColorFilter();
        invalidate();
    }

    /**
     * Builds a 4x5 colour matrix whose only non-zero entries are the diagonal at 0, 6, 12 and 18.
     * Each channel is therefore multiplied by a factor and no offset is added. The factors divide
     * the target colour by 0xf0 (240) for red, green and blue, and by 0xff (255) for alpha.
     * Example: white gives 255/240 = 1.0625 per colour channel and maps a 0xf0 pixel to 255.
     * 0xff555555 gives 85/240 ≈ 0.354 and maps 0xf0 to 85.
     */
    private void updateColorFilter() {
        float[] mat = new float[20];

        mat[0] = (float) Color.red(defaultColor) / (float) Color.red(0xfff0f0f0);
        mat[6] = (float) Color.green(defaultColor)
                / (float) Color.green(0xfff0f0f0);
        mat[12] = (float) Color.blue(defaultColor)
                / (float) Color.blue(0xfff0f0f0);
        mat[18] = (float) Color.alpha(defaultColor)
                / (float) Color.alpha(0xfff0f0f0);

        colorFilter = new ColorMatrixColorFilter(mat);
        tintPaint.setColorFilter(colorFilter);
        // The circle drawn in the filled state uses the same colour directly.
        fillPaint.setColor(defaultColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int minw = getSuggestedMinimumWidth();
        int minh = getSuggestedMinimumHeight();

        int w = measureDimension(widthMeasureSpec, minw);
        int h = measureDimension(heightMeasureSpec, minh);

        measuredWidth = w;
        measuredHeight = h;

        // The bitmap box is a floor: even an AT_MOST or EXACTLY spec smaller than the bitmap
        // reports the bitmap size. Example: EXACTLY 50 with an 80x70 bitmap measures 80x70.
        measuredWidth = Math.max(measuredWidth, bitmapWidth);
        measuredHeight = Math.max(measuredHeight, bitmapHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Resolves one dimension. UNSPECIFIED gives the suggested minimum, AT_MOST the smaller of the
     * limit and that minimum, and EXACTLY or any other mode the spec size.
     */
    private int measureDimension(int measureSpec, int size) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, size);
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
        // Any exception while drawing is caught and ignored, so a failed frame leaves the key
        // blank instead of propagating.
        try {
            // Filled state: a circle whose diameter is the measured width, centred at half that
            // width on both axes.
            if (filled) {
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setAntiAlias(true);
                canvas.drawCircle(measuredWidth / 2.f, measuredWidth / 2.f,
                        measuredWidth / 2.f, fillPaint);
            } else {
                // Unfilled state: the tinted bitmap is centred in the measured box. Example: a
                // 100x100 box with an 80x70 bitmap puts its top-left corner at (10, 15).
                canvas.drawBitmap(outputBitmap, (measuredWidth - bitmapWidth) / 2f,
                        (measuredHeight - bitmapHeight) / 2f, tintPaint);
            }
        } catch (Exception e) {
        }
    }

@Override	
protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	// The bitmaps are decoded again in onAttachedToWindow if the view is reattached.
	recycleBitmaps();
}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null checks decode only what recycleBitmaps released. bitmapWidth and bitmapHeight
        // are not recomputed because the same resources are decoded again.
        if (inputBitmap == null) {
            inputBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.input_number);
        }
        if (outputBitmap == null) {
            outputBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.output_number);
        }
    }

    /**
     * Setting each field to null after recycling is what tells onAttachedToWindow to decode it
     * again, and it stops a recycled bitmap from being drawn.
     */
    private void recycleBitmaps() {
        if(inputBitmap != null) {
            inputBitmap.recycle();
            inputBitmap = null;
        }

        if(outputBitmap != null) {
            outputBitmap.recycle();
            outputBitmap = null;
        }
    }
}
