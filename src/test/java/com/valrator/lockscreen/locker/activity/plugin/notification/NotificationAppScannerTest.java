package com.valrator.lockscreen.locker.activity.plugin.notification;

import com.valrator.lockscreen.locker.testing.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.valrator.lockscreen.locker.activity.plugin.notification.data.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationAppScannerTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    private static void installLauncherApp(ShadowPackageManager pm, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void listsLauncherAppsAndScansInstalledMessagingApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        installLauncherApp(pm, "com.whatsapp", "WhatsApp");
        installLauncherApp(pm, "com.example.notes", "Notes");
        NotificationAppScanner scanner = NotificationAppScanner.getInstance(app);

        ArrayList<AppInfo> selected = new ArrayList<>();
        ArrayList<AppInfo> all = new ArrayList<>();
        scanner.loadLauncherApps(selected, all);
        HashSet<String> packages = new HashSet<>();
        for (AppInfo info : all) {
            packages.add(info.pkgName);
        }
        assertTrue(packages.contains("com.whatsapp"));
        assertTrue(packages.contains("com.example.notes"));
        assertEquals(0, selected.size());
        ArrayList<Drawable> icons = new ArrayList<>();
        scanner.loadIcons(icons, new HashSet<>(Collections.singleton("com.whatsapp")));
        assertEquals(1, icons.size());

        // The first-run scan offers the installed messaging apps, already ticked.
        final ArrayList<AppInfo> scanned = new ArrayList<>();
        scanner.setListener(new NotificationAppScanner.ScanListener() {
            @Override
            public void onScanStarted() {
            }

            @Override
            public void onAppsLoaded(ArrayList<AppInfo> apps) {
                scanned.addAll(apps);
            }
        });
        scanner.startScan();
        for (int i = 0; i < 500 && scanned.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        scanner.setListener(null);
        assertEquals(1, scanned.size());
        assertEquals("com.whatsapp", scanned.get(0).pkgName);
        assertEquals("WhatsApp", scanned.get(0).label);
        assertTrue(scanned.get(0).checked);
    }
}
