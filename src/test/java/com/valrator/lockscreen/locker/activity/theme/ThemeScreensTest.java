package com.valrator.lockscreen.locker.activity.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.MainActivity;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.theme.activity.ApplySuccessActivity;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockNumberDemo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    @Before
    public void setUp() {
        Singletons.reset();
        // As the splash screen does when the program starts.
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws through the centres of the given cells (row * 3 + column) and lifts. */
    private static void draw(View view, int... cells) {
        float cell = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        for (int i = 0; i < cells.length; i++) {
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * cell,
                    view.getPaddingTop() + (cells[i] / 3 + 0.5f) * cell);
        }
        touch(view, MotionEvent.ACTION_UP, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the keys of the digits on the 3 x 4 keypad (0 in the middle of the last row). */
    private static void type(View keypad, String digits) {
        for (char c : digits.toCharArray()) {
            int d = c - '0';
            int row = d == 0 ? 3 : (d - 1) / 3;
            int column = d == 0 ? 1 : (d - 1) % 3;
            float x = (column + 0.5f) * keypad.getWidth() / 3f;
            float y = (row + 0.5f) * keypad.getHeight() / 4f;
            touch(keypad, MotionEvent.ACTION_DOWN, x, y);
            touch(keypad, MotionEvent.ACTION_UP, x, y);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    @Test
    public void inThemeModeEachLockStyleOpensItsThemeScreenWhichSetsThePasswordAndAppliesTheTheme() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An applied online theme turns theme mode on (LockOnlineStyleActivity.verifyAndApply).
        main.setThemeEnabled(true);

        // Style 1: the pattern theme, then a new pattern drawn twice, then the security question.
        main.unlockWithStyle(1);
        LockPatternThemeActivity patternTheme = Robolectric.buildActivity(LockPatternThemeActivity.class,
                next(main, LockPatternThemeActivity.class)).setup().get();
        patternTheme.findViewById(R.id.float_button_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LockPatternPasswordThemeActivity patternPassword = Robolectric.buildActivity(
                LockPatternPasswordThemeActivity.class,
                next(patternTheme, LockPatternPasswordThemeActivity.class)).setup().get();
        View grid = patternPassword.findViewById(R.id.pattern_locker);
        draw(grid, 0, 4, 8, 5);
        draw(grid, 0, 4, 8, 5);
        patternPassword.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment question = (DialogFragment) patternPassword.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) question.getDialog().findViewById(R.id.ed_q)).setText("Blue");
        question.getDialog().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(patternPassword.isFinishing());
        next(patternPassword, ApplySuccessActivity.class);

        SharedPrefStore lockStore = SharedPrefStore.getInstance(main);
        assertEquals(1, lockStore.getInt("UNLOCK_STYLE"));
        assertEquals(2, lockStore.getInt("UNLOCK_PASSWORD_STYLE"));
        assertEquals("PATTERN_IN_APP", new BasedPrefs(main).getString("LOCK_PATTERN_SOURCE", ""));
        PasswordChecker checker = new PasswordChecker(main);
        assertTrue(checker.checkPattern(PasswordChecker.stringToPattern("0485")));

        // Style 2: the number theme, then a new passcode typed twice.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        later.unlockWithStyle(2);
        LockNumberStyleThemeActivity numberTheme = Robolectric.buildActivity(LockNumberStyleThemeActivity.class,
                next(later, LockNumberStyleThemeActivity.class)).setup().get();
        numberTheme.findViewById(R.id.float_button_apply).performClick();
        LockNumberPasswordThemeActivity numberPassword = Robolectric.buildActivity(
                LockNumberPasswordThemeActivity.class,
                next(numberTheme, LockNumberPasswordThemeActivity.class)).setup().get();
        LockNumberDemo keypad = (LockNumberDemo) numberPassword.findViewById(R.id.digit_locker);
        type(keypad, "2580");
        type(keypad, "2580");
        numberPassword.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(numberPassword.isFinishing());
        next(numberPassword, ApplySuccessActivity.class);

        assertEquals(2, lockStore.getInt("UNLOCK_STYLE"));
        assertEquals(1, lockStore.getInt("UNLOCK_PASSWORD_STYLE"));
        assertEquals(1000, new BasedPrefs(main).getInt("DIGIT_SHAPE_RESID", 0));
        assertTrue(checker.checkPassword("2580"));
    }
}
