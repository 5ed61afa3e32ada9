package com.valrator.lockscreen.locker.activity.password;

import static com.valrator.lockscreen.locker.activity.password.PasswordScreens.enter;
import static com.valrator.lockscreen.locker.activity.password.PasswordScreens.start;
import static com.valrator.lockscreen.locker.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LockNumberPasswordActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
        // The splash screen measures the screen before any password screen opens.
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pinIsSetTwiceThenVerified() {
        PasswordScreens.setTwiceThenVerify(LockNumberPasswordActivity.class, 2, R.id.digit_locker, "2580", "1111");
        assertTrue(new PasswordChecker(RuntimeEnvironment.getApplication()).checkPassword("2580"));
    }

    @Test
    public void photoStylesTakeThePinOnThePhotoKeypad() {
        PasswordScreens.setTwiceThenVerify(LockNumberPasswordActivity.class, 3, R.id.pdigit_locker, "2580", "1111");
    }

    @Test
    public void aDifferentConfirmationIsTypedAgainOverTheWallpaper() throws Exception {
        LockNumberPasswordActivity setup = start(LockNumberPasswordActivity.class,
                LockStyleRouter.createPasswordIntent(RuntimeEnvironment.getApplication(), 2));
        ImageView wallpaper = (ImageView) setup.findViewById(R.id.background_bg);
        waitFor(() -> wallpaper.getDrawable() != null);
        View pad = setup.findViewById(R.id.digit_locker);
        View ok = setup.findViewById(R.id.layout_positive);
        enter(pad, "2580");
        enter(pad, "2581");
        assertEquals(setup.getString(R.string.draw_pattern_wrong),
                ((TextView) setup.findViewById(R.id.number_tip)).getText().toString());
        assertEquals(View.GONE, ok.getVisibility());
        enter(pad, "2580");
        assertEquals(View.VISIBLE, ok.getVisibility());
    }

    /**
     * A PIN is in use and a pattern style was chosen: the main screen asks for the PIN, then for
     * the new pattern, and answers only when that is set.
     */
    @Test
    public void changingToAPatternAsksForThePinThenTheNewPattern() {
        new PasswordChecker(RuntimeEnvironment.getApplication()).saveNumberPassword("2580");
        SharedPrefStore.getInstance(RuntimeEnvironment.getApplication()).putInt("UNLOCK_STYLE", 2);
        LockerSettings.getInstance(RuntimeEnvironment.getApplication()).unlockStyle = 1;
        Intent intent = LockStyleRouter.createGNumberPasswordIntent(RuntimeEnvironment.getApplication(), 2);
        intent.putExtra("verify_password", true);
        intent.putExtra("app_verify_password", true);
        LockNumberPasswordActivity verify = start(LockNumberPasswordActivity.class, intent);
        enter(verify.findViewById(R.id.digit_locker), "2580");

        ShadowActivity.IntentForResult next = shadowOf(verify).getNextStartedActivityForResult();
        assertEquals(LockPatternPasswordActivity.class.getName(), next.intent.getComponent().getClassName());
        assertFalse(verify.isFinishing());
        shadowOf(verify).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // A style with no pattern screen of its own ends the check after the PIN.
        LockerSettings.getInstance(RuntimeEnvironment.getApplication()).unlockStyle = 6;
        LockNumberPasswordActivity only = start(LockNumberPasswordActivity.class, intent);
        enter(only.findViewById(R.id.digit_locker), "2580");
        assertEquals(null, shadowOf(only).getNextStartedActivityForResult());
        assertTrue(only.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(only).getResultCode());
    }
}
