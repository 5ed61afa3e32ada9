/*
 * Draws one line of unlock text whose highlight is swept left to right by an endlessly repeating
 * ValueAnimator. The constructor loads text, color, size and font from preferences. onMeasure
 * sizes the view from the measured text bounds and starts the animation. Each frame rebuilds a
 * gradient shader that onDraw applies to the text paint, and detaching stops the animator.
 */
package com.valrator.lockscreen.locker.ztui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.receiver.ScreenStateMonitor;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.SystemUtils;

import java.util.Random;

public class HorizontalSlideUnlockView extends AnimatedUnlockView {
    private ValueAnimator animator;
    private Paint textPaint;
    private ScreenSize screenMetrics;
    private String slideText;
    private float gradientOffset = 0.0f;
    private float fontScale = 1.0f;
    private int textWidth;
    private int textHeight;
    private int viewWidth;
    private int viewHeight;
    private int fontSize;
    private Shader gradientShader;
    /**
     * Static, so the sweep start and end are shared by every instance. Each constructor resets the
     * end from the screen width.
     */
    private static int startOffset = 90;
    private static int slideRange = 900;
    private BasedPrefs prefs;
    private boolean running = false;
    int accentColor;
    int slideColor;
    private int[] palette = new int[]{Color.RED, Color.BLACK, Color.BLUE, Color.CYAN,
            Color.DKGRAY, Color.GRAY, Color.GREEN, Color.LTGRAY, Color.MAGENTA};

    public HorizontalSlideUnlockView(Context context) {
        super(context);
    }

    public HorizontalSlideUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = new BasedPrefs(getContext());
        screenMetrics = ScreenSize.getInstance();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSlideUnlockView);
        // Only the initial paint size, which applyStyle overwrites just after.
        fontSize = (int) typedArray.getDimension(0,
                prefs.getFloat("SLIDE_FONT_SIZE", 60.0f));
        typedArray.recycle();
        // Draws uniformly from every palette entry.
        accentColor = palette[new Random().nextInt(palette.length)];
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(accentColor);
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        applyStyle();

        // Bounds are taken after applyStyle so they reflect the final size and typeface. With
        // empty text both stay 0, the view measures 0 × 0, and startAnimation never starts because
        // it needs a positive width.
        if (!TextUtils.isEmpty(slideText)) {
            final Rect bounds = new Rect();
            textPaint.getTextBounds(slideText, 0, slideText.length(), bounds);
            textWidth = bounds.width();
            textHeight = bounds.height();
        }

        // On a 1080-pixel-wide screen the sweep runs from 90 to 1680.
        slideRange = screenMetrics.width + 600;
    }

    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            gradientOffset = Float.parseFloat(animation.getAnimatedValue().toString());
            try {
                // A 300-pixel band ends at the animated offset, with eight evenly spaced stops.
                // The accent sits at 3/7 and 4/7 of the band, and CLAMP extends slideColor past
                // both ends. At offset 600 the band spans 300–600, with the accent at about
                // 429–471.
                gradientShader = new LinearGradient(gradientOffset - 300, 100, gradientOffset, 100, new int[]{slideColor,
                        slideColor, slideColor, accentColor, accentColor, slideColor, slideColor, slideColor}, null, Shader.TileMode.CLAMP);
            } catch (Exception ignored) {

            }
            HorizontalSlideUnlockView.this.postInvalidate();
        }
    };

    private void applyStyle() {
        // This color replaces the random accent on the paint, so accentColor survives only as the
        // gradient highlight.
        slideColor = prefs.getInt("SLIDE_COLOR", LockerApplication.getInstance().getResources()
                .getColor(android.R.color.white));
        slideText = prefs.getString("SLIDE_TEXT", LockerApplication.getInstance().getString(R.string.slide_to_unlock));

        // The size is the stored size × screen scale factor × 0.35 × fontScale. For example, 60 × 2.0 ×
        // 0.35 × 1.0 = 42 px.
        textPaint.setTextSize(prefs.getFloat("SLIDE_FONT_SIZE", 60.0f)
                * LockerUtils.getScreenScaleFactor() * 0.35f * fontScale);
        textPaint.setColor(slideColor);
        // Preference fonts apply only when the default locale is English, and other locales keep
        // the paint's current typeface. Index 0 resets it to the system default.
        if (SystemUtils.isDefaultLocaleEnglish()) {
            final int fontIndex = prefs.getInt("SLIDE_FONT", 0);
            if (fontIndex != 0) {
                final Typeface font = Typeface.createFromAsset(LockerApplication.getInstance().getAssets(),
                        LockStyleConstants.fontFileNamesWithDefault[fontIndex]);
                textPaint.setTypeface(font);
            } else {
                // Set the default font if user choose it
                textPaint.setTypeface(null);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredSize = getSuggestedMinimumWidth();
        viewWidth = measureAxis(widthMeasureSpec, desiredSize);
        viewHeight = measureAxis(heightMeasureSpec, desiredSize);
        // The spec-based results are discarded and the size comes only from the text: 400 × 50
        // text gives a 600 × 100 view. Each measure calls startAnimation, but the running flag
        // keeps it to one animator.
        viewWidth = (int) (textWidth * 1.5f);
        viewHeight = textHeight * 2;

        setMeasuredDimension(viewWidth, viewHeight);
        startAnimation(fontScale);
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
    protected void onDraw(Canvas canvas) {
        if (gradientShader != null) {
            textPaint.setShader(gradientShader);
        }

        // The baseline at (viewHeight + textHeight) / 2 is 75 for a 100-pixel view with 50-pixel
        // text, which places the glyphs roughly mid-height.
        canvas.drawText(slideText, viewWidth / 2, (viewHeight + textHeight) / 2, textPaint);
    }

    /**
     * The scale is stored even when nothing starts. An animator starts only if none is running,
     * the width is positive and ScreenStateMonitor reports the screen on. Each sweep takes 2800 ms
     * and repeats until stopAnimation.
     */
    @Override
    public synchronized void startAnimation(float scale) {
        this.fontScale = scale;
        if (!running && viewWidth > 0 && ScreenStateMonitor.screenOn) {
            running = true;
            animator = ValueAnimator.ofFloat(startOffset, slideRange);
            animator.setDuration(2800);
            animator.addUpdateListener(updateListener);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            setFocusable(true);
        }
    }

    @Override
    public synchronized void stopAnimation() {
        // The listener is removed before cancelling so no late frame rebuilds the shader. Clearing
        // running lets the next measure start a new animator.
        if (running) {
            running = false;
            if (animator != null) {
                animator.removeUpdateListener(updateListener);
                animator.cancel();
            }
        }
    }
}
