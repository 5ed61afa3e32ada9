package com.valrator.lockscreen.locker.activity.wallpaper.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valrator.lockscreen.locker.custom.CropGridOverlay;

import java.util.ArrayList;

/**
 * The picture of the wallpaper crop screen with its crop frames drawn over it. A drag that starts
 * on a frame's edge resizes it, one inside it moves it; touches are ignored while the activity
 * saves its crop.
 */
public class CropImageView extends CropImageViewBase {

    public CropImageActivity activity;
    public ArrayList<CropHighlightView> highlights = new ArrayList<>();

    private CropHighlightView dragged;
    private int dragMode;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHighlight(CropHighlightView highlight) {
        highlights.add(highlight);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The frames keep their own copy of the picture's matrix, which a new layout changes.
        for (CropHighlightView highlight : highlights) {
            highlight.imageMatrix.set(getUnrotatedMatrix());
            highlight.updateMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activity != null && activity.isCropping()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (CropHighlightView highlight : highlights) {
                    int hit = highlight.hitTest(event.getX(), event.getY());
                    if (hit != CropGridOverlay.HIT_NONE) {
                        dragged = highlight;
                        dragMode = hit;
                        highlight.setAction(hit == CropGridOverlay.HIT_MOVE
                                ? CropGridOverlay.CropAction.Move : CropGridOverlay.CropAction.Grow);
                        break;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.onDrag(dragMode, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    dragged.setAction(CropGridOverlay.CropAction.None);
                    dragged = null;
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CropHighlightView highlight : highlights) {
            highlight.draw(canvas);
        }
    }
}
