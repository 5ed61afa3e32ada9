package com.valrator.lockscreen.locker.ztui;

import static com.valrator.lockscreen.locker.ztui.LockPatternViewTest.layOut;
import static com.valrator.lockscreen.locker.ztui.LockPatternViewTest.touch;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockNumberViewTest {

    @Test
    public void pressedKeyIsReportedAndAgainOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockerUtils.saveScreenMetrics(activity);
        LockNumberView view = new LockNumberView(activity);
        view.setColorAndScale(Color.WHITE, 1f);
        view.setPasswordDigit(4);
        layOut(view);
        float cell = view.getMeasuredWidth() / 3f;
        final List<String> keys = new ArrayList<>();
        view.setOnDigitListener(new LockNumberView.OnDigitListener() {
            @Override
            public void onDigit(String digit) {
                keys.add(digit);
            }

            @Override
            public void onClear(String digit) {
                keys.add("up:" + digit);
            }
        });

        touch(view, MotionEvent.ACTION_DOWN, 1.5f * cell, 1.5f * cell);
        touch(view, MotionEvent.ACTION_UP, 1.5f * cell, 1.5f * cell);
        touch(view, MotionEvent.ACTION_DOWN, 2.5f * cell, 3.5f * cell);
        touch(view, MotionEvent.ACTION_UP, 2.5f * cell, 3.5f * cell);

        assertEquals("[5, up:5, Cancel, up:Cancel]", keys.toString());
    }

    @Test
    public void customShapeWithAShortColourDrawsAndDrawsAgainAfterRecycling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockerUtils.saveScreenMetrics(activity);
        BasedPrefs prefs = new BasedPrefs(activity);
        prefs.putInt("DIGIT_SHAPE_RESID", 1000);
        prefs.putInt("applock_theme_applay_password_color", 0x0a0b0c);
        LockNumberView view = new LockNumberView(activity);
        view.setColorAndScale(Color.WHITE, 1f);
        layOut(view);
        Canvas canvas = new Canvas(Bitmap.createBitmap(
                view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888));

        view.draw(canvas);
        view.recycleBitmaps();
        view.draw(canvas);
    }
}
