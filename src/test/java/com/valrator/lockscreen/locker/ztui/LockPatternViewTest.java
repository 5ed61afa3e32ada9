package com.valrator.lockscreen.locker.ztui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.PatternCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Draws through the centres of the given cells (row * 3 + column) and lifts. */
    static void draw(View view, int... cells) {
        float cell = view.getMeasuredWidth() / 3f;
        for (int i = 0; i < cells.length; i++) {
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (cells[i] % 3 + 0.5f) * cell, (cells[i] / 3 + 0.5f) * cell);
        }
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    @Test
    public void drawnPatternIsReportedCellByCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockerUtils.saveScreenMetrics(activity);
        LockPatternView view = new LockPatternView(activity);
        view.setScale(false, 1f);
        layOut(view);
        final List<String> progress = new ArrayList<>();
        final List<String> detected = new ArrayList<>();
        view.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternStart() {
                progress.clear();
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternProgress(List<PatternCell> pattern) {
                progress.add(PasswordChecker.patternToString(pattern));
            }

            @Override
            public void onPatternDetected(List<PatternCell> pattern) {
                detected.add(PasswordChecker.patternToString(pattern));
            }
        });

        // 0 -> 2 passes over 1; going back to 0 takes nothing; then the centre and the corner.
        draw(view, 0, 2, 0, 4, 8);

        assertEquals("[0, 01, 012, 0124, 01248]", progress.toString());
        assertEquals("[01248]", detected.toString());
    }
}
