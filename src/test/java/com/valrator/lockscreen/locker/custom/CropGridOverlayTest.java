package com.valrator.lockscreen.locker.custom;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropGridOverlayTest {

    @Test
    public void dragInsideMovesTheFrameAndDragOnAnEdgeGrowsItKeepingItsShape() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null);
        view.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), true);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        // The 100 px image is shown at twice its size, so the frame spans view pixels 50..150.
        CropGridOverlay overlay = new CropGridOverlay(view);
        overlay.setup(view.getImageMatrix(), new Rect(0, 0, 100, 100), new RectF(25, 25, 75, 75),
                CropGridOverlay.CropShape.CIRCLE);
        view.cropOverlay = overlay;

        drag(view, 100, 100, 120, 100);
        assertEquals(new Rect(35, 25, 85, 75), overlay.getCropRect());

        drag(view, 170, 100, 190, 100);
        assertEquals(new Rect(35, 20, 95, 80), overlay.getCropRect());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[][] points = {{fromX, fromY}, {toX, toY}, {toX, toY}};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], points[i][0], points[i][1], 0);
            view.onTouchEvent(event);
            event.recycle();
        }
    }
}
