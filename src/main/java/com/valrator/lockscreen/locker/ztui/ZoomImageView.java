/*
 * Lets the user position a bitmap inside a crop window. The bitmap is first fitted into the
 * window; after that, two-finger pinches scale it and one-finger drags move it, while the area
 * outside the window is darkened and the window is outlined. onLayout derives the window from the
 * view size, a margin resource and ScreenSize.heightWidthRatio. onTouchEvent only updates the
 * scale, drag deltas, pinch midpoint and drawMode, then calls invalidate, and onDraw rebuilds the
 * public matrix for the current mode. The public fields describe where the image sits relative to
 * the window.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.ScreenSize;

public class ZoomImageView extends View {

    /**
     * drawMode chooses how onDraw builds the matrix: fit from scratch, zoom about the pinch
     * midpoint (in or out), or apply the pending drag.
     */
    private static final int MODE_COMPILE = 1;
    private static final int MODE_ZOOM_IN = 2;
    private static final int MODE_ZOOM_OUT = 3;
    private static final int MODE_MOVE = 4;
    private Bitmap bitmap;
    public Matrix matrix = new Matrix();

    public float scale;
    /**
     * -1 in both fields means there is no previous touch, so the next single-finger move starts
     * with a zero step.
     */
    private float lastTouchX = -1;
    private float lastTouchY = -1;
    /**
     * Drag offset gathered from moves since the last draw; drawTranslated adds it to translateX
     * and translateY, then clears it.
     */
    private float deltaX;
    private float deltaY;
    public float translateX;
    public float translateY;
    private float midX;
    private float midY;
    private int viewHeight;
    private int viewWidth;
    /**
     * On-screen size of the bitmap after the last zoom or fit. It is compared with the window size
     * to choose between centring and clamping.
     */
    public float scaledWidth;
    public float scaledHeight;
    /**
     * Spacing ratio of the latest pinch step; drawCentered resets it to 1 after using it.
     */
    private float scaleRatio;
    public RectF cropRect = new RectF();
    public int cropMargin;
    public int cropPadding;
    private double lastSpacing;
    private int drawMode;
    /**
     * Scale set by drawFitted. Pinches are held between minScale / 2 and minScale * 2, except when
     * zooming in while the image is smaller than the window.
     */
    private float minScale;
    private Path clipPath = new Path();
    private final Paint borderPaint = new Paint();
    private final Paint maskPaint = new Paint();
    private ScreenSize settings = ScreenSize.getInstance();
    public RectF clipRect = new RectF();

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setARGB(125, 0, 0, 0);

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(5.0f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
    }

    /**
     * MODE_COMPILE makes the next draw fit the new bitmap into the window from scratch.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        drawMode = MODE_COMPILE;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed only when the bounds change; afterwards the fields below describe the crop
        // window.
        if (changed) {
            viewHeight = getHeight();
            viewWidth = getWidth();
            cropMargin = getResources().getDimensionPixelSize(R.dimen.crop_image_height_margin);
            // Example: a 1000x1800 view with margin 200 and heightWidthRatio 2.0 gives a window
            // width of 1600 / 2.0 = 800 and padding of 200. The clip and crop rectangles are then
            // (100, 100, 900, 1700), and viewWidth and viewHeight end as 800 and 1600.
            int cropViewWidth = (int) ((viewHeight - cropMargin) / settings.heightWidthRatio);
            cropPadding = getWidth() - cropViewWidth;

            clipRect.left = cropPadding / 2;
            clipRect.top = cropMargin / 2;
            clipRect.right = viewWidth - clipRect.left;
            clipRect.bottom = viewHeight - clipRect.top;
            clipPath.reset();
            clipPath.addRect(clipRect, Path.Direction.CW);

            cropRect.left = cropPadding / 2;
            cropRect.top = cropMargin / 2;
            cropRect.right = viewWidth - cropRect.left;
            cropRect.bottom = viewHeight - cropRect.top;

            // From here on, viewWidth and viewHeight are the window's size, not the view's, and
            // every fit, clamp and centring calculation depends on that.
            viewHeight -= cropMargin;
            viewWidth -= cropPadding;

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Baseline distance for the pinch; each move is compared against it.
                    lastSpacing = spacing(event);

                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    // Cleared when one of two fingers lifts, so the remaining finger's next move
                    // starts fresh instead of jumping by the distance between the fingers.
                    lastTouchX = -1;
                    lastTouchY = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    computeMidpoint(event);
                    double spacing = spacing(event);
                    if (spacing > lastSpacing) {
                        drawMode = MODE_ZOOM_IN;
                    } else {
                        drawMode = MODE_ZOOM_OUT;
                    }

                    // A pinch step is applied only in three cases: zooming in while the image is
                    // smaller than the window, zooming in below twice minScale, or zooming out
                    // above half minScale. Otherwise the step is ignored and lastSpacing is kept.
                    if ((drawMode == MODE_ZOOM_IN && (scaledWidth < viewWidth || scaledHeight < viewHeight))
                            || (drawMode == MODE_ZOOM_IN && scale < minScale * 2)
                            || (drawMode == MODE_ZOOM_OUT && scale > minScale / 2)) {
                        // Example: a spacing of 300 against a baseline of 200 gives a ratio of
                        // 1.5, so a scale of 0.4 becomes 0.6.
                        scaleRatio = (float) (spacing / lastSpacing);
                        scale *= scaleRatio;
                        if (scaledWidth < viewWidth || scaledHeight < viewHeight) {
                            if (scaledWidth > viewWidth && scaledHeight > viewHeight) {
                                float widthRatio = viewWidth / scaledWidth;
                                float heightRatio = viewWidth / scaledWidth;
                                float ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
                                scale *= ratio;
                            }
                        } else {
                            // The image already covers the window, so the scale is clamped to the
                            // pinch range. Example: minScale 0.4 caps zoom-in at 0.8 and zoom-out
                            // at 0.2.
                            if (drawMode == MODE_ZOOM_IN && scale > minScale * 2) {
                                scale = minScale * 2;
                            } else if (drawMode == MODE_ZOOM_OUT && scale < minScale / 2) {
                                scale = minScale / 2;
                            }
                        }
                        invalidate();

                        // The baseline advances only after an applied step, so the next ratio is
                        // measured from this step.
                        lastSpacing = spacing;
                    }
                } else if (event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();

                    if (lastTouchX == -1 && lastTouchY == -1) {
                        lastTouchX = x;
                        lastTouchY = y;
                    }

                    // Switching into a drag from a pinch or a fit discards any stale offset.
                    if (drawMode != MODE_MOVE) {
                        deltaX = 0;
                        deltaY = 0;
                    }
                    drawMode = MODE_MOVE;
                    float stepX = x - lastTouchX;
                    float stepY = y - lastTouchY;

                    // The horizontal step is dropped if it would move the image's left edge right
                    // of the window's left edge, or pull the image's right edge inside the window.
                    // Example: padding 200 puts the window edge at 100; with translateX 90, a step
                    // of +20 would move the edge to 110, so the step becomes 0.
                    if (translateX + deltaX + stepX > cropPadding / 2) {
                        stepX = 0;
                        Log.d("ZoomImageView", "mTotalTranslateX" + translateX);
                    } else if (cropPadding / 2 + viewWidth - (translateX + deltaX + stepX) > scaledWidth) {
                        stepX = 0;
                    }

                    // Same rule vertically, against the window's top at cropMargin / 2 and its
                    // bottom.
                    if (translateY + deltaY + stepY > cropMargin / 2) {
                        stepY = 0;
                        Log.d("ZoomImageView", "mTotalTranslateY1" + translateY);
                    } else if (cropMargin / 2 + viewHeight - (translateY + deltaY + stepY) > scaledHeight) {
                        stepY = 0;
                        Log.d("ZoomImageView", "mTotalTranslateY2" + translateY);
                    }

                    // Steps accumulate until the next draw consumes them, so every move made
                    // between two frames is applied.
                    deltaX += stepX;
                    deltaY += stepY;
                    invalidate();

                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastTouchX = -1;
                lastTouchY = -1;
                break;
            default:
                break;
        }

        // Consuming every event keeps the whole gesture, including the move and pointer events,
        // coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (drawMode) {
            // drawMode stays MODE_COMPILE after the fit, so every redraw before the first touch
            // fits the image again.
            case MODE_COMPILE:
                drawFitted(canvas);
                // falls through to the default drawing
            default:
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                break;
            case MODE_ZOOM_IN:
            case MODE_ZOOM_OUT:
                drawCentered(canvas);
                break;
            case MODE_MOVE:
                drawTranslated(canvas);
                break;
        }
        // The mask is drawn with the window clipped out, so only the area around the window
        // darkens. save and restore remove the clip before the border is stroked along the
        // window's edge. If clipPath throws, the mask covers the whole view.
        canvas.save();
        try {
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        } catch (Exception e) {
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        canvas.restore();
        canvas.drawPath(clipPath, borderPaint);
    }

    /**
     * Rebuilds the matrix from scale and the previous offset. On an axis where the image was
     * smaller than the window at the last draw, the image is centred in the window. Otherwise the
     * offset is scaled about the pinch midpoint and clamped so the image still covers that side of
     * the window.
     */
    private void drawCentered(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();
            float centeredTranslateX;
            float centeredTranslateY;
            matrix.postScale(scale, scale);
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;

            if (scaledWidth < viewWidth) {
                centeredTranslateX = (viewWidth - w) / 2 + cropPadding / 2.0f;
                Log.d("ZoomImageView", "translateX1 " + centeredTranslateX);
            } else {
                // Keeps the point under the fingers fixed. Example: translateX 100, midX 500 and
                // ratio 1.5 give 150 - 250 = -100. The image point at 500 sat 400 pixels from the
                // image edge; that distance becomes 600, and -100 + 600 = 500.
                centeredTranslateX = translateX * scaleRatio + midX * (1 - scaleRatio);
                if (centeredTranslateX > cropPadding / 2.0f) {
                    centeredTranslateX = cropPadding / 2.0f;
                } else if (viewWidth + cropPadding / 2.0f - centeredTranslateX > w) {
                    centeredTranslateX = viewWidth + cropPadding / 2.0f - w;
                }
            }

            if (scaledHeight < viewHeight) {
                centeredTranslateY = cropMargin / 2 + (viewHeight - h) / 2;
            } else {
                centeredTranslateY = translateY * scaleRatio + midY * (1 - scaleRatio);
                if (centeredTranslateY > cropMargin / 2) {
                    centeredTranslateY = cropMargin / 2;
                } else if (viewHeight + cropMargin / 2 - centeredTranslateY > h) {
                    centeredTranslateY = viewHeight + cropMargin / 2 - h;
                }
            }

            matrix.postTranslate(centeredTranslateX, centeredTranslateY);
            translateX = centeredTranslateX;
            translateY = centeredTranslateY;
            scaledWidth = w;
            scaledHeight = h;
            // Reset so that a redraw without a new pinch step does not shift the offset again,
            // since translateX * 1 + midX * 0 leaves it unchanged.
            scaleRatio = 1;

            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, matrix, null);
            }

        }
    }

    /**
     * Applies the pending drag: the offset grows by the delta, and the delta is cleared so the
     * same drag is not applied again on the next frame. scale is left unchanged.
     */
    private void drawTranslated(Canvas canvas) {
        matrix.reset();

        float translateX1;
        float translateY1;
        translateX1 = this.translateX + deltaX;
        translateY1 = this.translateY + deltaY;

        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX1, translateY1);
        this.translateX = translateX1;
        this.translateY = translateY1;
        deltaX = 0;
        deltaY = 0;

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }

    }

    private void drawFitted(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();
            float scaleX;
            float scaleY;
            float resizedX;
            float resizedY;

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // An image that already fits the window is centred at its natural size, and minScale
            // becomes 1.
            if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
                float dx = (viewWidth - bitmapWidth) / 2.0f;
                float dy = (viewHeight - bitmapHeight) / 2.0f;

                translateX = dx + cropPadding / 2;
                translateY = dy + cropMargin / 2;

                matrix.postTranslate(translateX, translateY);
                scale = 1.0f;
                minScale = 1.0f;
                scaledWidth = bitmapWidth;
                scaledHeight = bitmapHeight;

            } else {
                // Otherwise the axis with the larger overflow decides the scale. Example: a window
                // of 800x1600 and a bitmap of 2000x1000 overflow by 1200 and -600, so scale is 800
                // / 2000 = 0.4. The image becomes 800x400 and sits at (100, 700) with padding and
                // margin of 200.
                if (bitmapWidth - viewWidth > bitmapHeight - viewHeight) {
                    scaleX = viewWidth / (bitmapWidth * 1.0f);
                    scaleY = scaleX;
                    matrix.postScale(scaleX, scaleY);

                    resizedX = cropPadding / 2;
                    resizedY = (viewHeight - bitmapHeight * scaleY) / 2 + cropMargin / 2;

                    matrix.postTranslate(resizedX, resizedY);
                    translateX = resizedX;
                    translateY = resizedY;
                    scale = scaleX;
                    minScale = scaleX;
                } else {
                    scaleX = viewHeight / (bitmapHeight * 1.0f);
                    scaleY = scaleX;
                    matrix.postScale(scaleX, scaleY);
                    resizedX = (viewWidth - bitmapWidth * scaleX) / 2 + cropPadding / 2;
                    resizedY = cropMargin / 2;
                    matrix.postTranslate(resizedX, resizedY);
                    translateX = resizedX;
                    translateY = resizedY;
                    scale = scaleX;
                    minScale = scaleX;
                }

                // These sizes feed the first pinch's choice between centring and clamping.
                scaledWidth = bitmapWidth * minScale;
                scaledHeight = bitmapHeight * minScale;
            }

            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }

    }

    /**
     * Straight-line distance between pointers 0 and 1; at least two pointers must be down.
     */
    private double spacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the midpoint between the first two pointers in midX and midY, the pivot that
     * drawCentered zooms about.
     */
    private void computeMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);

        float x2 = event.getX(1);
        float y2 = event.getY(1);
        midX = (x1 + x2) / 2;
        midY = (y1 + y2) / 2;

    }

}
