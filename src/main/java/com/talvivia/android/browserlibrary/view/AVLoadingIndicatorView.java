/*
 * A custom view that draws an animated loading indicator. Each constructor reads the indicator
 * type and color from XML attributes, builds a filled, anti-aliased Paint, and creates the
 * indicator with this view as its target. Measurement defaults to a 45dp square, and the animation
 * starts once, on the first layout. Drawing is handed to the indicator along with the shared
 * paint. Visibility changes and detachment from the window reach the indicator as END, START or
 * CANCEL states.
 */
package com.talvivia.android.browserlibrary.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.talvivia.android.browserlibrary.R;

public class AVLoadingIndicatorView extends View {
  public @interface Indicator {

  }

  int indicatorColor;
  int indicatorType;
  /**
   * Set in createIndicator during construction, and every later method dereferences it without a
   * null check, so it must exist before layout, drawing or visibility calls.
   */
  BaseIndicator indicator;
  Paint paint;
  private boolean initialized;

  public AVLoadingIndicatorView(Context context) {
      super(context);
      initAttributes(null,0);
  }

  public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initAttributes(attrs,0);
  }

  public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initAttributes(attrs,defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      initAttributes(attrs,defStyleAttr);
  }

  /**
   * A missing indicator attribute gives type 0, and a missing color gives -0x1, which as an ARGB
   * int is 0xFFFFFFFF, opaque white.
   */
  private void initAttributes(AttributeSet attrs, int defStyle) {
    TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.AVLoadingIndicatorView);

    indicatorType = a.getInt(R.styleable.AVLoadingIndicatorView_indicator,0);
    indicatorColor = a.getColor(R.styleable.AVLoadingIndicatorView_indicator_color,
        -0x1);

    // Must come after both reads, since a recycled TypedArray can no longer be read.
    a.recycle();

    paint = new Paint();
    paint.setColor(indicatorColor);
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);

    createIndicator();
  }

  private void createIndicator() {
    switch(indicatorType){
      case 0:
        indicator = new BallPulseIndicator();
        break;
    }

    indicator.setTarget(this);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = measureDimension(dpToPx(45), widthMeasureSpec);
    int height = measureDimension(dpToPx(45), heightMeasureSpec);

    setMeasuredDimension(width, height);
  }

  /**
   * EXACTLY takes the parent's size, AT_MOST caps the default at the parent's limit, and
   * UNSPECIFIED keeps the default. For example, a 90px default (45dp at density 2) gives 60 under
   * AT_MOST 60 and 200 under EXACTLY 200.
   */
  private int measureDimension(int defaultSize, int measureSpec) {
    int result = defaultSize;

    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    if (specMode == MeasureSpec.EXACTLY) {
      result = specSize;
    } else if (specMode == MeasureSpec.AT_MOST) {
      result = Math.min(defaultSize, specSize);
    }

    return result;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawIndicator(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The flag makes the animation start only on the first layout pass, not again on each
    // relayout.
    if(!initialized){
      initialized = true;
      startAnimation();
    }
  }

  @Override
  public void setVisibility(int v) {
    // Setting the same visibility twice does nothing, so the indicator is not ended or restarted
    // again.
    if (getVisibility() != v) {
      super.setVisibility(v);
      if(v == GONE || v == INVISIBLE){
        indicator.setState(BaseIndicator.Action.END);
      }
      else{
        indicator.setState(BaseIndicator.Action.START);
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Cancels the indicator when the view leaves the window, since nothing will draw it
    // afterwards.
    indicator.setState(BaseIndicator.Action.CANCEL);
  }

  void drawIndicator(Canvas canvas){
    indicator.draw(canvas, paint);
  }

  void startAnimation(){
    indicator.start();
  }

  private int dpToPx(int dp) {
    final float scale = getContext().getResources().getDisplayMetrics().density;
    // The cast truncates toward zero: 45dp at density 1.5 is 67.5, which becomes 67px.
    return ((int) (dp * scale));
  }
}
