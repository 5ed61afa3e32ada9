/*
 * Image view that hosts a crop overlay on top of the scaled image: each layout copies the view's
 * image matrix into the overlay, touches go to the overlay as a hit test, drags and a release, and
 * drawing paints the overlay after the image. The overlay is set from outside through the
 * package-visible field and is null until then, in which case touches are consumed without effect
 * and only the image is drawn.
 */
package com.valrator.lockscreen.locker.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CropImageView extends ScalableImageView {
    /**
     * Assigned directly by the crop activities once a bitmap is shown; every handler here checks
     * it for null before use.
     */
    CropGridOverlay cropOverlay = null;
    /**
     * Position of the previous touch event, so each move passes only the change since the last
     * event rather than since the press.
     */
    float lastTouchX, lastTouchY;
    /**
     * Hit code from the overlay at ACTION_DOWN, reused for every move of the same gesture.
     */
    int dragMode;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The overlay holds its own copy of the image matrix, so it is refreshed after layout to
        // keep the grid aligned with the image as the view lays it out.
        if (this.image != null && this.cropOverlay != null) {
            this.cropOverlay.imageMatrix.set(getImageMatrix());
            this.cropOverlay.updateMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (cropOverlay != null) {
                    dragMode = cropOverlay.hitTest(event.getX(), event.getY());
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    // hit code 32 moves the whole crop area, any other code resizes it
                    CropGridOverlay.CropAction action = dragMode == 32 ? CropGridOverlay.CropAction.Move : CropGridOverlay.CropAction.Grow;
                    cropOverlay.setAction(action);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currX = event.getX();
                float currY = event.getY();
                // hit code 1 does not drag
                if (cropOverlay != null && dragMode != 1) {
                    // Deltas are in view pixels: a move from (100, 200) to (110, 195) passes dx 10
                    // and dy -5.
                    cropOverlay.onDrag(dragMode, currX - lastTouchX, currY - lastTouchY);
                    lastTouchX = currX;
                    lastTouchY = currY;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (cropOverlay != null)
                    cropOverlay.setAction(CropGridOverlay.CropAction.Grow);
                break;

        }
        // Returning true for every action keeps the later moves and the up of the gesture coming
        // to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (cropOverlay != null) {
                cropOverlay.draw(canvas);
            }
        } catch (Exception e) {

        }
    }

    /** Drops the overlay and the bitmap, which the caller may then recycle. */
    public void clearOverlay() {
        cropOverlay = null;
        setBitmap(null, true);
    }
}
