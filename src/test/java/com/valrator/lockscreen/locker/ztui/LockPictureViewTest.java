package com.valrator.lockscreen.locker.ztui;

import static com.valrator.lockscreen.locker.ztui.LockPatternViewTest.layOut;
import static com.valrator.lockscreen.locker.ztui.LockPatternViewTest.touch;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;

import com.valrator.lockscreen.locker.utils.LockerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPictureViewTest {

    private static float cell;

    private static void press(LockPictureView view, int action, int row, int column) {
        touch(view, action, (column + 0.5f) * cell, (row + 0.5f) * cell);
    }

    @Test
    public void pressedKeysAreReportedAndTheReleaseNamesTheLastKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockerUtils.saveScreenMetrics(activity);
        LockPictureView view = new LockPictureView(activity);
        view.configure(3, 0.8f, 1f, Color.WHITE, true);
        view.setPasswordDigit(2);
        layOut(view);
        cell = view.getMeasuredWidth() / 3f;
        final List<String> keys = new ArrayList<>();
        view.setOnPictureListener(new LockPictureView.PictureListener() {
            @Override
            public void onPictureInput(String key) {
                keys.add(key);
            }

            @Override
            public void onPictureInputFinished(String key) {
                keys.add("up:" + key);
            }
        });

        // "5", then sliding onto "6" and "0" (the entry is full after "6"), then "Cancel".
        press(view, MotionEvent.ACTION_DOWN, 1, 1);
        press(view, MotionEvent.ACTION_MOVE, 1, 2);
        press(view, MotionEvent.ACTION_MOVE, 3, 1);
        press(view, MotionEvent.ACTION_UP, 3, 1);
        press(view, MotionEvent.ACTION_DOWN, 3, 2);
        press(view, MotionEvent.ACTION_UP, 3, 2);
        // The blank key left of "0" is no key.
        press(view, MotionEvent.ACTION_DOWN, 3, 0);
        press(view, MotionEvent.ACTION_UP, 3, 0);

        assertEquals("[5, 6, up:6, Cancel, up:Cancel, up:null]", keys.toString());
    }

    @Test
    public void gridKeysAreDigitsClearAndBackspace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockerUtils.saveScreenMetrics(activity);
        LockGridPictureView view = new LockGridPictureView(activity);
        view.setGridLayout(1f, 1f, Color.WHITE, true);
        view.setPasswordDigit(4);
        layOut(view);
        cell = view.getMeasuredWidth() / 3f;
        final List<Integer> keys = new ArrayList<>();
        view.setOnPictureListener(new LockGridPictureView.OnPictureListener() {
            @Override
            public void onPicture(int digit) {
                keys.add(digit);
            }

            @Override
            public void onPictureConfirm(int digit) {
                keys.add(100 + digit);
            }
        });

        // "1", sliding over "2" and the clear tile (not taken by a slide), then a tap each on
        // "0", backspace and clear.
        press(view, MotionEvent.ACTION_DOWN, 0, 0);
        press(view, MotionEvent.ACTION_MOVE, 0, 1);
        press(view, MotionEvent.ACTION_MOVE, 3, 0);
        press(view, MotionEvent.ACTION_UP, 3, 0);
        int[][] taps = {{3, 1}, {3, 2}, {3, 0}};
        for (int[] tap : taps) {
            press(view, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
            press(view, MotionEvent.ACTION_UP, tap[0], tap[1]);
        }

        assertEquals("[1, 2, 110, 0, 100, 12, 112, 10, 110]", keys.toString());
    }
}
