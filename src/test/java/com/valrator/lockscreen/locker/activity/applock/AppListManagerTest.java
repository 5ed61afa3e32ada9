package com.valrator.lockscreen.locker.activity.applock;

import com.valrator.lockscreen.locker.testing.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.valrator.lockscreen.locker.activity.applock.data.AppItem;
import com.valrator.lockscreen.locker.activity.applock.data.AppLockRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * AppListManager and AppLockRepository are process-wide singletons, so the picker's data path is
 * checked in this one test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListManagerTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void socialAppsArePreTickedAndLockedAppsAreReadBackByPackageName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installLauncherApp(app, "com.whatsapp", "WhatsApp");
        installLauncherApp(app, "com.facebook.orca", "Messenger");
        installLauncherApp(app, "com.example.notes", "Notes");

        AppListManager manager = AppListManager.getInstance(app);
        final ArrayList<AppItem> offered = new ArrayList<>();
        final boolean[] loaded = {false};
        manager.setListener(new AppListManager.AppListListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onAppsLoaded(ArrayList<AppItem> resultList) {
                offered.addAll(resultList);
                loaded[0] = true;
            }
        });
        manager.loadAppsAsync();
        for (int i = 0; i < 500 && !loaded[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.setListener(null);

        // Only the installed social apps are offered, all of them ticked.
        ArrayList<String> ticked = new ArrayList<>();
        for (AppItem item : offered) {
            assertTrue(item.locked);
            ticked.add(item.packageName);
        }
        Collections.sort(ticked);
        assertEquals(Arrays.asList("com.facebook.orca", "com.whatsapp"), ticked);

        // What the picker stores is read back by the launcher list under the same package names.
        AppLockRepository repository = AppLockRepository.getInstance(app);
        repository.clearAll();
        for (String packageName : ticked) {
            repository.addPackage(packageName);
        }
        assertEquals(ticked, repository.getLockedPackages());

        ArrayList<AppItem> locked = new ArrayList<>();
        ArrayList<AppItem> all = new ArrayList<>();
        manager.collectLauncherApps(locked, all);
        assertEquals(3, all.size());
        ArrayList<String> lockedNames = new ArrayList<>();
        for (AppItem item : locked) {
            lockedNames.add(item.packageName);
        }
        Collections.sort(lockedNames);
        assertEquals(ticked, lockedNames);

        repository.clearAll();
        assertEquals(0, repository.getLockedPackages().size());
    }

    private static void installLauncherApp(Application app, String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);

        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }
}
