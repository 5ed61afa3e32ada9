package com.valrator.lockscreen.locker.activity.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.ztui.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the password screens and enters keys or patterns on their input views. */
final class PasswordScreens {

    private PasswordScreens() {
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs what the screen posts, shakes and clears included, before the next entry. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Enters keys: on a pattern view one drawing through the cells (row * 3 + column), on a
     * number pad one tap per digit (1-9 in three rows, 0 below 8).
     */
    static void enter(View input, String keys) {
        boolean pattern = input instanceof LockPatternView;
        float cellWidth = pattern ? (input.getWidth() - input.getPaddingLeft() - input.getPaddingRight()) / 3f
                : ScreenSize.getInstance().numberCellSize;
        float cellHeight = pattern ? (input.getHeight() - input.getPaddingTop() - input.getPaddingBottom()) / 3f
                : cellWidth;
        for (int i = 0; i < keys.length(); i++) {
            int cell = pattern ? keys.charAt(i) - '0' : keys.charAt(i) == '0' ? 10 : keys.charAt(i) - '1';
            float x = input.getPaddingLeft() + (cell % 3 + 0.5f) * cellWidth;
            float y = input.getPaddingTop() + (cell / 3 + 0.5f) * cellHeight;
            if (pattern) {
                touch(input, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            } else {
                touch(input, MotionEvent.ACTION_DOWN, x, y);
                touch(input, MotionEvent.ACTION_UP, x, y);
            }
        }
        if (pattern) {
            touch(input, MotionEvent.ACTION_UP, 0, 0);
        }
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The style editor has chosen the style and opens the screen to set its password, which is
     * entered twice and saved; once the style is applied, the screen opened to turn the password
     * off refuses a wrong entry and answers RESULT_OK to the right one.
     */
    static void setTwiceThenVerify(Class<? extends Activity> screen, int style, int inputId,
                                   String password, String wrong) {
        LockerSettings.getInstance(RuntimeEnvironment.getApplication()).unlockStyle = style;
        Activity setup = start(screen, LockStyleRouter.createPasswordIntent(RuntimeEnvironment.getApplication(), style));
        enter(setup.findViewById(inputId), password);
        enter(setup.findViewById(inputId), password);
        setup.findViewById(R.id.positive_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertTrue(setup.isFinishing());

        SharedPrefStore.getInstance(RuntimeEnvironment.getApplication()).putInt("UNLOCK_STYLE", style);
        Intent intent = LockStyleRouter.createPasswordIntent(RuntimeEnvironment.getApplication(), style);
        intent.putExtra("verify_password", true);
        intent.putExtra("CLOSE_DIYLOCKER", true);
        Activity verify = start(screen, intent);
        enter(verify.findViewById(inputId), wrong);
        assertFalse(verify.isFinishing());
        enter(verify.findViewById(inputId), password);
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(shadowOf(verify).getResultIntent().getBooleanExtra("CLOSE_DIYLOCKER", false));
    }
}
