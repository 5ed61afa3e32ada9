package com.valrator.lockscreen.locker.activity.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.MainActivity;
import com.valrator.lockscreen.locker.activity.password.pattern.LockPatternActivity;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Singletons.reset();
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
        // A number PIN (password style 1) on the number pad style (2) is in use.
        LockerSettings settings = LockerSettings.getInstance(RuntimeEnvironment.getApplication());
        SharedPrefStore store = SharedPrefStore.getInstance(RuntimeEnvironment.getApplication());
        store.putInt("UNLOCK_STYLE", 2);
        store.putInt("UNLOCK_PASSWORD_STYLE", 1);
        settings.unlockStyle = 2;
        settings.unlockPasswordStyle = 1;
        new PasswordChecker(RuntimeEnvironment.getApplication()).saveNumberPassword("2580");

        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        PasswordScreens.idle();
    }

    private PasswordFragment passwordTab() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PasswordFragment) {
                return (PasswordFragment) fragment;
            }
        }
        throw new AssertionError("no Password tab");
    }

    /** Taps the style cell at the given place of a row of the list (1 pattern, 2 number, 3 none). */
    private void tapStyle(int row, int place) {
        ListView list = (ListView) passwordTab().getView().findViewById(R.id.lv_style_password);
        View rowView = list.getAdapter().getView(row, null, list);
        GridView grid = (GridView) rowView.findViewById(R.id.default_grid);
        grid.getAdapter().getView(place, null, grid).performClick();
        PasswordScreens.idle();
    }

    @Test
    public void styleTapVerifiesTheCurrentPinThenOpensTheEditor() {
        tapStyle(2, 0);

        ShadowActivity shadow = shadowOf(main);
        Intent verifyIntent = shadow.getNextStartedActivity();
        assertEquals(LockNumberPasswordActivity.class.getName(), verifyIntent.getComponent().getClassName());
        assertTrue(verifyIntent.getBooleanExtra("verify_password", false));

        LockNumberPasswordActivity verify = PasswordScreens.start(LockNumberPasswordActivity.class, verifyIntent);
        PasswordScreens.enter(verify.findViewById(R.id.digit_locker), "2580");
        ShadowActivity.IntentForResult editor = shadowOf(verify).getNextStartedActivityForResult();
        assertEquals(LockNumberStyleActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(4, editor.requestCode);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void noneStyleVerifiesTheCurrentPinThenTurnsThePasswordOff() {
        tapStyle(3, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PasswordScreens.idle();

        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("CLOSE_DIYLOCKER", false));
        LockNumberPasswordActivity verify = PasswordScreens.start(LockNumberPasswordActivity.class, request.intent);
        PasswordScreens.enter(verify.findViewById(R.id.digit_locker), "2580");
        ShadowActivity result = shadowOf(verify);
        shadowOf(main).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());

        SharedPrefStore store = SharedPrefStore.getInstance(main);
        assertEquals(0, store.getInt("UNLOCK_STYLE"));
        assertEquals(0, store.getInt("UNLOCK_PASSWORD_STYLE"));
        assertEquals(0, LockerSettings.getInstance(main).unlockStyle);
    }

    @Test
    public void withoutPasswordATapOpensTheEditorAndItsStyleIsAppliedAfterTheQuestion() {
        // The password was turned off: nothing to verify.
        SharedPrefStore store = SharedPrefStore.getInstance(main);
        store.putInt("UNLOCK_STYLE", 0);
        store.putInt("UNLOCK_PASSWORD_STYLE", 0);
        LockerSettings.getInstance(main).unlockPasswordStyle = 0;
        tapStyle(1, 0);

        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LockPatternActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertFalse(editor.intent.getBooleanExtra("verify_password", true));
        // The editor has set the pattern (password style 2) and answers OK.
        LockerSettings.getInstance(main).unlockPasswordStyle = 2;
        shadowOf(main).receiveResult(editor.intent, Activity.RESULT_OK, editor.intent);
        PasswordScreens.idle();

        Dialog question = ShadowDialog.getLatestDialog();
        ((EditText) question.findViewById(R.id.ed_q)).setText("Rex");
        question.findViewById(R.id.save).performClick();
        PasswordScreens.idle();

        assertEquals("Rex", new AppPrefs(main).getUnlockQuestion());
        assertEquals(1, store.getInt("UNLOCK_STYLE"));
        assertEquals(2, store.getInt("UNLOCK_PASSWORD_STYLE"));
    }
}
