/*
 * A custom unlock hint that draws three copies of an up-arrow bitmap rising through the view, each
 * fading in and then out. Measurement derives the arrow band height, the slide range and the view
 * height from the width. It then starts an endlessly repeating ValueAnimator whose values become
 * slideOffset and trigger redraws. onDraw places each arrow by that offset, and computeAlpha maps
 * the offset to opacity. The tint comes from preferences and is applied as a color-matrix filter
 * on the shared paint, and detaching stops the animator.
 */
package com.valrator.lockscreen.locker.ztui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.receiver.ScreenStateMonitor;

public class VerticalSlideUnlockVIew extends AnimatedUnlockView {
	/**
	 * Repeated onMeasure calls each invoke startAnimation, and this flag lets only one animator
	 * start until stopAnimation clears it.
	 */
	private boolean animating = false;
	private Bitmap arrowBitmap = null;

	private int slideOffset;
	private int slideRange;
	private int arrowWidth;
	private int arrowHeight;
	private int baseHeight;
	private int viewWidth;
	private int viewHeight;
	private int tintColor;

	private Matrix matrix;
	private Paint paint;
	private BasedPrefs prefs;
	private ValueAnimator slideAnimator;

	/**
	 * ofInt delivers Integer values, parsed here into slideOffset. If parsing fails the previous
	 * offset stays, but the view is still redrawn.
	 */
	private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			try {
				slideOffset = Integer.parseInt(animation.getAnimatedValue().toString());
			} catch (Exception e1){
			}
			postInvalidate();
		}
	};

	public VerticalSlideUnlockVIew(Context context) {
		this(context, null);
	}

	public VerticalSlideUnlockVIew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalSlideUnlockVIew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prefs = new BasedPrefs(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		matrix = new Matrix();
		arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_up);
		if (arrowBitmap != null) {
			arrowWidth = arrowBitmap.getWidth();
			arrowHeight = arrowBitmap.getHeight();
		}
		tintColor = prefs.getInt("VERTICAL_UNLOCK_COLOR", Color.WHITE);
		applyTint();
	}

	/**
	 * Builds a diagonal matrix with zero offsets, so each colour channel is multiplied by tint/240
	 * and alpha by tintAlpha/255. With a white tint the factor is 255/240 ≈ 1.0625, so an arrow
	 * pixel of 240 grey comes out full white.
	 */
	private void applyTint() {
		// scale each channel relative to 0xFFF0F0F0 (-986896)
		float[] cm = new float[20];
		cm[0] = (float) Color.red(tintColor) / Color.red(-986896);
		cm[6] = (float) Color.green(tintColor) / Color.green(-986896);
		cm[12] = (float) Color.blue(tintColor) / Color.blue(-986896);
		cm[18] = (float) Color.alpha(tintColor) / Color.alpha(-986896);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(colorFilter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = measureDimension(widthMeasureSpec, getSuggestedMinimumWidth());
		viewWidth = Math.max(viewWidth, arrowWidth);
		// Example: a 60×40 arrow at width 120 gives baseHeight 80, slideRange 200 and viewHeight
		// 500.
		baseHeight = (int) ((viewWidth / (float) arrowWidth) * arrowHeight);
		slideRange = (int) (baseHeight * 2.5F);
		viewHeight = (int) (slideRange * 2.5F);
		setMeasuredDimension(viewWidth, viewHeight);

		// Starts only when slideRange is positive and ScreenStateMonitor.screenOn is true. The
		// animating flag makes the call after every later measure a no-op.
		startAnimation(1.0F);
	}

	/**
	 * UNSPECIFIED yields the suggested size, AT_MOST the smaller of spec and suggested, and
	 * EXACTLY the spec size. Any other mode yields 0, and onMeasure then raises the result to at
	 * least the arrow width.
	 */
	private int measureDimension(int measureSpec, int suggestedSize) {
		int result = 0;
		int specSize = MeasureSpec.getSize(measureSpec);
		int specMode = MeasureSpec.getMode(measureSpec);

		switch (specMode) {
			case MeasureSpec.UNSPECIFIED:
				result = suggestedSize;
				break;
			case MeasureSpec.AT_MOST:
				result = Math.min(specSize, suggestedSize);
				break;
			case MeasureSpec.EXACTLY:
				result = specSize;
				break;
			default:
				break;
		}
		return result;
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
	public synchronized void startAnimation(float alpha) {
		if(!animating && slideRange > 0 && ScreenStateMonitor.screenOn) {
			animating = true;
			// Runs from 0 to 3.5×slideRange every 2.8 s and restarts each cycle; with slideRange
			// 200 that is 0..700, enough for the lowest arrow to finish fading.
			slideAnimator = ValueAnimator.ofInt(0, (int)(slideRange * 3.5F));
			slideAnimator.setDuration(2800);
			slideAnimator.addUpdateListener(updateListener);
			slideAnimator.setRepeatCount(ValueAnimator.INFINITE);
			slideAnimator.start();
		}
	}

	@Override
	public synchronized void stopAnimation() {
		if(animating) {
			animating = false;
			if(slideAnimator != null) {
				// Removing the update listener first means the cancelled animator writes no
				// further offsets and triggers no further invalidations.
				slideAnimator.removeAllUpdateListeners();
				slideAnimator.cancel();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (arrowBitmap != null && (arrowBitmap == null || !arrowBitmap.isRecycled())) {
				// Arrows are spaced 0.75×baseHeight apart, and each lower arrow uses an offset
				// reduced by the same amount, so it lags behind the one above. With baseHeight 80,
				// slideRange 200 and offset 300, the alpha offsets are 300, 240 and 180, giving
				// alphas 255, 178 and 102.
				drawArrow(canvas, 0, viewHeight - slideOffset, computeAlpha(slideOffset));
				drawArrow(canvas, 0, viewHeight - slideOffset + (int) (baseHeight * 0.75F), computeAlpha(slideOffset - (int) (baseHeight * 0.75F)));
				drawArrow(canvas, 0, viewHeight - slideOffset + (int) (baseHeight * 1.5F), computeAlpha(slideOffset - (int) (baseHeight * 1.5F)));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Centres the arrow horizontally and within a baseHeight band, then scales it by sx about its
	 * own centre. Because onMeasure keeps viewWidth at least arrowWidth, sx is 1 after
	 * measurement.
	 */
	private void drawArrow(Canvas canvas, int x, int y, int alpha) {
		int left = (int) ((viewWidth - arrowWidth) / 2.0F);
		int top = (int) ((baseHeight - arrowHeight) / 2.0F);
		float sx = Math.min(viewWidth / (float) arrowWidth, 1.0F);
		matrix.setTranslate(left + x, top + y);
		matrix.preTranslate(arrowWidth / 2, arrowHeight / 2);
		matrix.preScale(sx, sx);
		matrix.preTranslate(-arrowWidth / 2, -arrowHeight / 2);
		paint.setAlpha(alpha);
		canvas.drawBitmap(arrowBitmap, matrix, paint);
	}

	/**
	 * Gives 0 below 0.5R, then ramps 0→255 across 0.5R..1.5R and back 255→0 across 1.5R..2.5R, and
	 * gives 0 from 2.5R on, where R is slideRange. Negative offsets for the lagging arrows fall in
	 * the first case.
	 */
	private int computeAlpha(int slideOffset) {
		int alpha = 0;
		if (slideOffset < slideRange / 2.0F) {
			alpha = 0;
		} else if (slideOffset < slideRange * 1.5F) {
			alpha = (int) (((slideOffset - slideRange / 2.0F) / slideRange) * 255);
		} else if (slideOffset < slideRange * 2.5F) {
			alpha = (int) ((2.5F - slideOffset / (float) slideRange) * 255);
		}
		return alpha;
	}
}
