/*
 * Draws a thin white vertical line from the top centre down to two thirds of the view's height,
 * with a bitmap hung below it, and animates the whole view. startSwing chains three rotations
 * through listeners: a tilt from 0 to -15 degrees, a back-and-forth swing in swingLoop, then
 * settle back to 0. spin turns the view about its Y axis and swaps the bitmap between two
 * drawables on the way. Both paths share the animating flag, so neither starts while the other, or
 * another run of itself, is in progress.
 */
package com.valrator.lockscreen.locker.ztui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.valrator.lockscreen.locker.R;

public class RopeView extends View {

    /**
     * Set when a swing or spin begins and cleared when settle or the spin ends; startSwing and
     * spin do nothing while it is true.
     */
    private boolean animating;
    private Paint paint = new Paint();
    private Path path = new Path();
    private int measuredWidth;
    private int measuredHeight;
    private Bitmap bitmap;
    /**
     * Counts repeats of the current spin so the bitmap is swapped on the second repeat only; reset
     * to 0 at spin start and end.
     */
    private int frameIndex = 0;
    /**
     * Which of the two rope drawables is shown; each full spin flips it once.
     */
    private boolean usingPearRope;

    public RopeView(Context context) {
        super(context);
        initBitmap();
    }

    public RopeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    public RopeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmap();
    }

    private void initBitmap() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.search_rope);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth();
        int desiredHeight = getSuggestedMinimumHeight();

        measuredWidth = measureSize(widthMeasureSpec, desiredWidth);
        measuredHeight = measureSize(heightMeasureSpec, desiredHeight);
        // With a bitmap the specs are ignored: width is the bitmap width plus horizontal padding
        // and height is three bitmap heights plus vertical padding, leaving the top two thirds for
        // the line. A 30x50 bitmap with 5px padding all round gives 40x160.
        if (bitmap != null) {
            measuredWidth = bitmap.getWidth() + getPaddingLeft() + getPaddingRight();
            measuredHeight = bitmap.getHeight() * 3 + getPaddingBottom() + getPaddingTop();
        } else {
            int smallerDimension = (measuredWidth < measuredHeight) ? measuredWidth : measuredHeight;
            measuredWidth = smallerDimension;
            measuredHeight = smallerDimension;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureSize(int measureSpec, int desiredSize) {
        int result;
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        switch(specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = desiredSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, desiredSize);
                break;
            case MeasureSpec.EXACTLY:
            default:
                result = specSize;
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Any exception while drawing, such as from a null or recycled bitmap, is dropped, leaving
        // the frame as far as it got.
        try {
            // The line runs down the centre of the full measured width, padding included.
            int w = measuredWidth / 2;
            // The bitmap's top sits at two thirds of the height, where the line ends. With a
            // height of 120, both are at 80. The horizontal offset uses the left padding.
            canvas.drawBitmap(bitmap, getPaddingLeft(), measuredHeight * 2 / 3, paint);

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);

            path.reset();
            // The control point equals the start point, so the quadratic curve is a straight line.
            path.moveTo(w, 0);
            path.quadTo(w, 0, w, measuredHeight * 2 / 3);

            canvas.drawPath(path, paint);
        } catch (Exception e) {
            //ignore
        }
    }

    public void setRopeResource(int ropeResId) {
        // The old bitmap is recycled before the new one is decoded; no layout is requested, so the
        // view keeps its last measured size.
        releaseBitmap();
        bitmap = BitmapFactory.decodeResource(this.getResources(), ropeResId);
        invalidate();
    }

    private void swingLoop() {
        // Four 1-second passes: a repeat count of 3 with REVERSE goes -15 to 15, back, out and
        // back, ending at -15 where settle starts.
        RotateAnimation ropeAnimation = new RotateAnimation(-15, 15);
        ropeAnimation.setDuration(1000);
        ropeAnimation.setRepeatCount(3);
        ropeAnimation.setRepeatMode(Animation.REVERSE);
        ropeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                settle();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(ropeAnimation);
    }

    public void startSwing() {
        if (!animating) {
            RotateAnimation ropeAnimation = new RotateAnimation(0, -15);
            ropeAnimation.setDuration(1000);
            ropeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The flag is raised only once the tilt actually starts, not when startSwing
                    // is called.
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    swingLoop();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(ropeAnimation);
        }
    }

    private void settle() {
        RotateAnimation ropeAnimation = new RotateAnimation(-15, 0);
        ropeAnimation.setDuration(1000);
        ropeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(ropeAnimation);
    }

    public void spin() {
        if (!animating) {
            frameIndex = 0;
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotationY", 0f, 360f);
            animator.setDuration(1000);
            // Repeat count 2 with REVERSE gives three 1-second passes: 0 to 360, 360 to 0, 0 to
            // 360.
            animator.setRepeatCount(2);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    frameIndex = 0;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // This fires twice per spin; the first call sees frameIndex 0 and only counts,
                    // the second sees 1 and swaps the bitmap at the start of the last pass.
                    if (frameIndex == 1) {
                        if (!usingPearRope) {
                            usingPearRope = true;
                            setRopeResource(R.drawable.pear_rope);
                        } else {
                            usingPearRope = false;
                            setRopeResource(R.drawable.search_rope);
                        }
                    }
                    frameIndex++;
                }
            });
            animator.start();
        }
    }

    public void releaseBitmap() {
        // The field keeps pointing at the recycled bitmap; setRopeResource decodes a replacement
        // right after calling this.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
