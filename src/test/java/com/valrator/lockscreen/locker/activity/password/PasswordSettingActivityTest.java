package com.valrator.lockscreen.locker.activity.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.applock.ApplockScreenActivity;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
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
public class PasswordSettingActivityTest {

    private Application app;
    private PasswordSettingActivity settings;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        LockerUtils.saveScreenMetrics(app);
        // A number PIN on the number pad style is in use.
        LockerSettings config = LockerSettings.getInstance(app);
        SharedPrefStore store = SharedPrefStore.getInstance(app);
        store.putInt("UNLOCK_STYLE", 2);
        store.putInt("UNLOCK_PASSWORD_STYLE", 1);
        config.unlockStyle = 2;
        config.unlockPasswordStyle = 1;
        new PasswordChecker(app).saveNumberPassword("2580");
        // The verify screen opens the settings with openSettingsPage(3).
        settings = Robolectric.buildActivity(PasswordSettingActivity.class,
                new Intent(app, PasswordSettingActivity.class)).setup().get();
    }

    private ShadowActivity.IntentForResult nextRequest() {
        return shadowOf(settings).getNextStartedActivityForResult();
    }

    /**
     * Opens the app lock screen's menu item (forgot password, backup password), refuses a wrong
     * answer, then returns the screen that the right one opens.
     */
    private Intent answerOnTheAppLockScreen(int menuItem, String wrong, String right) {
        ApplockScreenActivity applock = Robolectric.buildActivity(ApplockScreenActivity.class,
                new Intent(app, ApplockScreenActivity.class)).setup().get();
        shadowOf(applock).clickMenuItem(menuItem);
        PasswordScreens.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText answer = ((TextInputLayout) dialog.findViewById(R.id.dialog_til_pwd)).getEditText();
        answer.setText(wrong);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        answer.setText(right);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PasswordScreens.idle();
        assertFalse(dialog.isShowing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void delayIsStoredWhereTheLockScreenReadsIt() {
        settings.findViewById(R.id.need_password).performClick();
        ShadowActivity.IntentForResult request = nextRequest();
        assertEquals(80, request.requestCode);
        Activity delay = Robolectric.buildActivity(DelayLockScreenActivity.class, request.intent).setup().get();
        // The first visit explains the delay.
        PasswordScreens.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        delay.findViewById(R.id.fifteen_seconds).performClick();
        assertTrue(delay.isFinishing());
        shadowOf(settings).receiveResult(request.intent, shadowOf(delay).getResultCode(), null);

        assertEquals(15000L, new BasedPrefs(LockerApplication.getInstance()).getLong("DELAY_PASSWORD_TIME ", 0));
        assertEquals(settings.getString(R.string.fifteen_seconds),
                ((TextView) settings.findViewById(R.id.need_password_time)).getText().toString());
    }

    @Test
    public void pinLengthIsStoredWithTheNewPin() {
        settings.findViewById(R.id.complex_password).performClick();
        ShadowActivity.IntentForResult request = nextRequest();
        Activity complex = Robolectric.buildActivity(ComplexPasswordActivity.class, request.intent).setup().get();
        complex.findViewById(R.id.six_password).performClick();
        Intent pinIntent = shadowOf(complex).getNextStartedActivity();
        assertTrue(complex.isFinishing());

        LockNumberPasswordActivity pin = PasswordScreens.start(LockNumberPasswordActivity.class, pinIntent);
        PasswordScreens.enter(pin.findViewById(R.id.digit_locker), "135790");
        PasswordScreens.enter(pin.findViewById(R.id.digit_locker), "135790");
        pin.findViewById(R.id.positive_button).performClick();
        // The PIN screen answers the settings in place of the length screen (FORWARD_RESULT).
        assertTrue((pinIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        shadowOf(settings).receiveResult(request.intent, shadowOf(pin).getResultCode(), null);

        assertEquals(6, SharedPrefStore.getInstance(app).getInt("UNLOCK_PASSWORD_DIGIT"));
        assertTrue(new PasswordChecker(app).checkPassword("135790"));
        assertEquals(settings.getString(R.string.six_digit),
                ((TextView) settings.findViewById(R.id.password_digit)).getText().toString());
    }

    @Test
    public void backupPasswordIsSetThenOpensPasswordChangeFromTheForgotDialog() {
        settings.findViewById(R.id.set_backup_password_layout).performClick();
        ShadowActivity.IntentForResult request = nextRequest();
        assertEquals(34, request.requestCode);
        ChooseLockBackup backup = Robolectric.buildActivity(ChooseLockBackup.class, request.intent).setup().get();
        TextView entry = (TextView) backup.findViewById(R.id.password_entry);
        for (int i = 0; i < 2; i++) {
            entry.setText("tulip42");
            backup.findViewById(R.id.positive_button).performClick();
        }
        PasswordScreens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_send).performClick();
        shadowOf(settings).receiveResult(request.intent, shadowOf(backup).getResultCode(), null);
        assertTrue(new AppPrefs(app).getBoolean("AUTO_START_DIY", false));

        // The app lock screen offers the backup password in its menu once it is set.
        Intent change = answerOnTheAppLockScreen(R.id.action_backup, "tulip", "tulip42");
        assertEquals(LockNumberPasswordActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("PASSWORD_SET_TITLE", false));
    }

    @Test
    public void securityQuestionIsSavedThenItsAnswerOpensPasswordChange() {
        settings.findViewById(R.id.question_password).performClick();
        PasswordScreens.idle();
        Dialog question = ShadowDialog.getLatestDialog();
        ((EditText) question.findViewById(R.id.ed_q)).setText("Rex");
        question.findViewById(R.id.save).performClick();
        PasswordScreens.idle();
        assertEquals("Rex", new AppPrefs(app).getUnlockQuestion());

        // "Forgot password" on the app lock screen asks the question.
        Intent change = answerOnTheAppLockScreen(R.id.action_forget, "rex", "Rex");
        assertEquals(LockNumberPasswordActivity.class.getName(), change.getComponent().getClassName());
    }

    @Test
    public void timePasscodeLetsTheClockUnlockOnceSwitchedOn() {
        String clock = DateFormat.format(DateFormat.is24HourFormat(app) ? "HHmm" : "hhmm",
                System.currentTimeMillis()).toString();
        Intent intent = LockStyleRouter.createGNumberPasswordIntent(app, 2);
        intent.putExtra("verify_password", true);
        intent.putExtra("CLOSE_DIYLOCKER", true);
        LockNumberPasswordActivity off = PasswordScreens.start(LockNumberPasswordActivity.class, intent);
        PasswordScreens.enter(off.findViewById(R.id.digit_locker), clock);
        assertFalse(off.isFinishing());

        settings.findViewById(R.id.time_passcode_pick).performClick();
        LockNumberPasswordActivity on = PasswordScreens.start(LockNumberPasswordActivity.class, intent);
        PasswordScreens.enter(on.findViewById(R.id.digit_locker), clock);
        assertTrue(on.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(on).getResultCode());
    }

    /** Number passwords get the time passcode and PIN length rows, patterns the line row. */
    @Test
    public void rowsFollowThePasswordKind() {
        assertEquals(View.VISIBLE, settings.findViewById(R.id.complex_password).getVisibility());
        // The Samsung Pass stand-in has no fingerprint reader.
        assertEquals(View.GONE, settings.findViewById(R.id.rl_password_fingerprint).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.show_pattern_line).getVisibility());

        SharedPrefStore store = SharedPrefStore.getInstance(app);
        store.putInt("UNLOCK_STYLE", 1);
        store.putInt("UNLOCK_PASSWORD_STYLE", 2);
        Activity pattern = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        assertEquals(View.GONE, pattern.findViewById(R.id.complex_password).getVisibility());
        assertEquals(View.VISIBLE, pattern.findViewById(R.id.show_pattern_line).getVisibility());
        pattern.findViewById(R.id.show_pattern_line).performClick();
        assertFalse(new BasedPrefs(app).getBoolean("PATTERN_LINE", true));
    }
}
