package com.valrator.lockscreen.locker.activity.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.AnswerDialogFragment;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.testing.LauncherApps;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplockScreenActivityTest {

    private Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        LauncherApps.install(app, "com.whatsapp", "WhatsApp");
        LockerUtils.saveScreenMetrics(app);
    }

    /** The lock over WhatsApp, as ApplockService opens it. */
    private ApplockScreenActivity lockOverApp() {
        Intent intent = new Intent(app, ApplockScreenActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("EXTRA_PACKAGENAME", "com.whatsapp");
        return Robolectric.buildActivity(ApplockScreenActivity.class, intent).setup().get();
    }

    @Test
    public void backGoesToTheHomeScreen() {
        ApplockScreenActivity screen = lockOverApp();

        screen.onBackPressed();

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgottenPasswordAsksTheSecurityQuestion() {
        AppPrefs prefs = new AppPrefs(app);
        prefs.setUnlockPosition(1);
        prefs.setUnlockQuestion("blue");
        ApplockScreenActivity screen = lockOverApp();

        shadowOf(screen).clickMenuItem(R.id.action_forget);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("answer") instanceof AnswerDialogFragment);
    }
}
