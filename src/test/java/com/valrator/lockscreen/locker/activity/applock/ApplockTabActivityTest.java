package com.valrator.lockscreen.locker.activity.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.ListAdapter;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.applock.data.AppItem;
import com.valrator.lockscreen.locker.activity.applock.data.AppLockRepository;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.service.ApplockService;
import com.valrator.lockscreen.locker.testing.LauncherApps;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApplockTabActivityTest {

    private Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        // The lists' loading wheel spins for ever: frames run only as the test lets time pass.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        LauncherApps.install(app, "com.whatsapp", "WhatsApp");
        LauncherApps.install(app, "com.facebook.orca", "Messenger");
        LauncherApps.install(app, "com.example.notes", "Notes");
        // As the picker left it: one app locked and the app lock on.
        AppLockRepository.getInstance(app).addPackage("com.whatsapp");
        SharedPrefStore.getInstance(app).putBoolean("APPLOCK_START", true);
        // Leaves out the lock screen's own service, which the app's start runs.
        shadowOf(app).clearStartedServices();
    }

    private void setUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private static ListAdapter listOf(ApplockTabActivity activity, Class<?> fragmentClass) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return ((android.support.v4.app.ListFragment) fragment).getListAdapter();
            }
        }
        throw new AssertionError(fragmentClass + " not shown");
    }

    private static ArrayList<String> packagesIn(ListAdapter list) {
        ArrayList<String> packages = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            packages.add(((AppItem) list.getItem(i)).packageName);
        }
        return packages;
    }

    /** Taps the action of the row that shows the package. */
    private static void tapRow(ListAdapter list, String packageName) {
        int position = packagesIn(list).indexOf(packageName);
        list.getView(position, null, null).findViewById(R.id.app_action_layout).performClick();
    }

    @Test
    public void appsMoveBetweenTheListsAndTheSwitchRunsTheService() throws Exception {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        ApplockTabActivity activity;
        // On a device reading the apps takes longer than the first frame, which lays out the
        // pager (adding the tabs' fragments) and builds the menu: the reading thread waits here
        // on the repository until that frame has run.
        synchronized (AppLockRepository.getInstance(app)) {
            activity = Robolectric.buildActivity(ApplockTabActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ListAdapter locked = listOf(activity, AppLockFragment.class);
        ListAdapter all = listOf(activity, ApplockListFragment.class);
        for (int i = 0; i < 500 && all.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("[com.whatsapp]", packagesIn(locked).toString());
        assertEquals(3, all.getCount());
        // The stored switch state starts the service.
        CompoundButton lockSwitch = activity.findViewById(R.id.sbtn_plugin_switch);
        assertTrue(lockSwitch.isChecked());
        assertEquals(ApplockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Lock Messenger from the second tab, unlock WhatsApp in the first.
        ViewPager pager = activity.findViewById(R.id.pager);
        tapRow(all, "com.facebook.orca");
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertEquals("[com.whatsapp, com.facebook.orca]", packagesIn(locked).toString());
        tapRow(locked, "com.whatsapp");
        assertEquals("[com.facebook.orca]", packagesIn(locked).toString());
        pager.setCurrentItem(1);
        assertFalse(((AppItem) all.getItem(packagesIn(all).indexOf("com.whatsapp"))).locked);

        lockSwitch.setChecked(false);
        assertFalse(SharedPrefStore.getInstance(app).getBoolean("APPLOCK_START"));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ApplockService.class.getName(), stopped.getComponent().getClassName());
        lockSwitch.setChecked(true);
        assertTrue(SharedPrefStore.getInstance(app).getBoolean("APPLOCK_START"));
        assertEquals(ApplockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.positive_button).performClick();
        assertEquals("[com.facebook.orca]", AppLockRepository.getInstance(app).getLockedPackages().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutUsageAccessTheAppLockTurnsOff() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ApplockTabActivity activity;
        // The reading thread waits until the screen has resumed, as on a device (see above).
        synchronized (AppLockRepository.getInstance(app)) {
            activity = Robolectric.buildActivity(ApplockTabActivity.class).setup().get();
        }

        assertTrue(activity.isFinishing());
        assertFalse(SharedPrefStore.getInstance(app).getBoolean("APPLOCK_START"));
        assertEquals(ApplockService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.permission_error), ShadowToast.getTextOfLatestToast());
    }
}
