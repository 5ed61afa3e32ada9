package com.valrator.lockscreen.locker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.applock.ApplockScreenActivity;
import com.valrator.lockscreen.locker.activity.applock.data.AppLockRepository;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.LauncherApps;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockNumberCellLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ApplockServiceTest {

    private Application app;
    private ServiceController<ApplockService> service;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        LauncherApps.install(app, "com.whatsapp", "WhatsApp");
        LauncherApps.install(app, "com.facebook.orca", "Messenger");
        LauncherApps.install(app, "com.example.notes", "Notes");
        AppLockRepository.getInstance(app).addPackage("com.whatsapp");
        AppLockRepository.getInstance(app).addPackage("com.facebook.orca");
        // The settings the app's start prepares, then a PIN set on the password screens: the
        // digit style and its password.
        LockerSettings.getInstance(app);
        new PasswordChecker(app).saveNumberPassword("1234");
        SharedPrefStore.getInstance(app).putInt("UNLOCK_PASSWORD_STYLE", 1);
        SharedPrefStore.getInstance(app).putInt("UNLOCK_STYLE", 2);
        SharedPrefStore.getInstance(app).putBoolean("APPLOCK_START", true);
        service = Robolectric.buildService(ApplockService.class).create().startCommand(0, 1);
        // Leaves out the lock screen's own service, which the app's start runs.
        shadowOf(app).clearStartedServices();
    }

    /** Lets the service poll the top app a few times; returns the lock screen it opened, if any. */
    private Intent pollTopApp() {
        Intent lock = null;
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                assertEquals(ApplockScreenActivity.class.getName(), started.getComponent().getClassName());
                lock = started;
            }
        }
        return lock;
    }

    /** Presses the keys of the pad one by one. */
    private static void type(View keypad, String keys) {
        float cell = keypad.getMeasuredWidth() / 3f;
        for (char key : keys.toCharArray()) {
            int index = key == '0' ? 10 : key - '1';
            float x = (index % 3 + 0.5f) * cell;
            float y = (index / 3 + 0.5f) * cell;
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
                keypad.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void lockedAppOnTopIsCoveredByTheLockScreenForTheUnlockStyle() {
        LauncherApps.bringToFront(app, "com.whatsapp");
        Intent lock = pollTopApp();
        assertEquals("com.whatsapp", lock.getStringExtra("EXTRA_PACKAGENAME"));
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        LockerUtils.saveScreenMetrics(app);
        ApplockScreenActivity screen = Robolectric.buildActivity(ApplockScreenActivity.class, lock).setup().get();
        assertEquals("WhatsApp", ((TextView) screen.findViewById(R.id.tv_applock_title)).getText().toString());
        View child = ((ViewGroup) screen.findViewById(R.id.lockscreen_container)).getChildAt(0);
        assertTrue(child instanceof LockNumberCellLayout);
    }

    @Test
    public void wrongPasswordKeepsTheLockAndTheRightOneLetsTheAppThrough() {
        LauncherApps.bringToFront(app, "com.whatsapp");
        Intent lock = pollTopApp();
        LockerUtils.saveScreenMetrics(app);
        ApplockScreenActivity screen = Robolectric.buildActivity(ApplockScreenActivity.class, lock).setup().get();
        LauncherApps.bringToFront(app, app.getPackageName());
        View keypad = screen.findViewById(R.id.digit_locker);

        type(keypad, "9999");
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        type(keypad, "1234");
        assertTrue(screen.isFinishing());
        Intent verified = shadowOf(app).getNextStartedService();
        assertEquals(ApplockService.class.getName(), verified.getComponent().getClassName());
        assertEquals("com.whatsapp", verified.getStringExtra("APPLOCK_VERIFY_PACKAGE"));

        // The app comes back to the front and stays open.
        service.withIntent(verified).startCommand(0, 2);
        LauncherApps.bringToFront(app, "com.whatsapp");
        assertNull(pollTopApp());

        // Another locked app is still asked for.
        LauncherApps.bringToFront(app, "com.facebook.orca");
        assertEquals("com.facebook.orca", pollTopApp().getStringExtra("EXTRA_PACKAGENAME"));
    }

    @Test
    public void appNotLockedIsNeverAskedFor() {
        LauncherApps.bringToFront(app, "com.example.notes");
        assertNull(pollTopApp());
    }
}
