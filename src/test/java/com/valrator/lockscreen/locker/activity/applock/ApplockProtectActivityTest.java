package com.valrator.lockscreen.locker.activity.applock;

import static com.valrator.lockscreen.locker.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.applock.data.AppLockRepository;
import com.valrator.lockscreen.locker.activity.password.LockNumberPasswordActivity;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.testing.LauncherApps;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ApplockProtectActivityTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void firstOpeningOffersTheSocialAppsTickedAndStoresThemByPackageName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherApps.install(app, "com.whatsapp", "WhatsApp");
        LauncherApps.install(app, "com.facebook.orca", "Messenger");
        LauncherApps.install(app, "com.example.notes", "Notes");

        // The password screen opens app lock once the password is verified.
        Intent verify = new Intent(app, LockNumberPasswordActivity.class)
                .putExtra("verify_password", true).putExtra("VERIFY_TYPE", 2);
        LockNumberPasswordActivity host = Robolectric.buildActivity(LockNumberPasswordActivity.class, verify).setup().get();
        host.openSettingsPage(2);
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertEquals(ApplockProtectActivity.class.getName(), picker.getComponent().getClassName());

        ApplockProtectActivity activity = Robolectric.buildActivity(ApplockProtectActivity.class, picker).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_protect_listapp);
        waitFor(() -> list.getAdapter() != null);
        activity.findViewById(R.id.button_protect_app).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

        ArrayList<String> stored = AppLockRepository.getInstance(app).getLockedPackages();
        Collections.sort(stored);
        assertEquals("[com.facebook.orca, com.whatsapp]", stored.toString());
        assertTrue(SharedPrefStore.getInstance(app).getBoolean("APPLOCK_START"));
        assertEquals(ApplockTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The next opening goes to the lists.
        host.openSettingsPage(2);
        assertEquals(ApplockTabActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
