package com.valrator.lockscreen.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Checkable;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.LockPatternPasswordActivity;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.service.LockScreenService;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.PatternCell;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private Application app;
    private AppPrefs prefs;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPrefs(app);
    }

    /** The screen as the side menu's Settings row starts it. */
    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    /** A pattern lock with its pattern saved, set after the app's first run. */
    private void usePatternLock() {
        LockerSettings.getInstance(app);
        SharedPrefStore store = SharedPrefStore.getInstance(app);
        store.putInt("UNLOCK_STYLE", 1);
        store.putInt("UNLOCK_PASSWORD_STYLE", 2);
        new PasswordChecker(app).savePattern(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(1, 1), PatternCell.of(2, 2)));
    }

    /** Turns the switch off and chooses "disable" in the warning. */
    private void switchOff(SettingsActivity settings) {
        settings.findViewById(R.id.active_locker_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockerIsTurnedOnAndOnlyTurnedOffWithThePassword() {
        usePatternLock();
        Intent intent = new Intent(app, MainActivity.class).putExtra("EXTRA_NOTIFICATION", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.more_setting).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        settings.findViewById(R.id.active_locker_layout).performClick();
        assertTrue(prefs.getBoolean("active_locker_preference", false));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());

        switchOff(settings);
        Intent verify = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LockPatternPasswordActivity.class.getName(), verify.getComponent().getClassName());
        assertTrue(verify.getBooleanExtra("verify_password", false));
        assertTrue(verify.getBooleanExtra("CLOSE_DIYLOCKER", false));
        shadowOf(settings).receiveResult(verify, Activity.RESULT_OK, null);

        assertFalse(prefs.getBoolean("active_locker_preference", true));
        assertFalse(((Checkable) settings.findViewById(R.id.active_locker)).isChecked());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void lockerStaysOnWhenThePasswordIsNotGiven() {
        usePatternLock();
        prefs.putBoolean("active_locker_preference", true);
        SettingsActivity settings = start();

        switchOff(settings);
        Intent verify = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(verify, Activity.RESULT_CANCELED, null);

        assertTrue(prefs.getBoolean("active_locker_preference", false));
        assertTrue(((Checkable) settings.findViewById(R.id.active_locker)).isChecked());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void withoutAPasswordTheLockerTurnsOffAtOnce() {
        prefs.putBoolean("active_locker_preference", true);
        SettingsActivity settings = start();

        switchOff(settings);

        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertFalse(prefs.getBoolean("active_locker_preference", true));
    }

    @Test
    public void statusBarIconIsHiddenOnlyAfterConfirming() {
        SettingsActivity settings = start();
        Checkable iconSwitch = (Checkable) settings.findViewById(R.id.show_icon);
        assertTrue(iconSwitch.isChecked());

        settings.findViewById(R.id.show_icon_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(prefs.getBoolean("STATUS_BAR_NOTIFY", false));
        assertTrue(iconSwitch.isChecked());

        settings.findViewById(R.id.show_icon_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.enbale).performClick();
        assertFalse(prefs.getBoolean("STATUS_BAR_NOTIFY", true));
        assertFalse(iconSwitch.isChecked());
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void hideStatusBarRowStoresTheChoice() {
        SettingsActivity settings = start();
        settings.findViewById(R.id.hide_status_bar_layout).performClick();
        assertTrue(prefs.getBoolean("HIDE_STATUS_BAR", false));
        settings.findViewById(R.id.hide_status_bar_layout).performClick();
        assertFalse(prefs.getBoolean("HIDE_STATUS_BAR", true));
    }

    @Test
    public void turnOffSystemLockOpensTheSystemsScreenLockSettings() {
        SettingsActivity settings = start();
        settings.findViewById(R.id.turn_off_lock).performClick();
        assertEquals("android.app.action.SET_NEW_PASSWORD", shadowOf(settings).getNextStartedActivity().getAction());
    }
}
