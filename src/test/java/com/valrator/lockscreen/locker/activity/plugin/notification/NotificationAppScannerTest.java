package com.valrator.lockscreen.locker.activity.plugin.notification;

import com.valrator.lockscreen.locker.testing.LauncherApps;
import com.valrator.lockscreen.locker.testing.Singletons;

import static com.valrator.lockscreen.locker.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.valrator.lockscreen.locker.activity.plugin.notification.data.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationAppScannerTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void listsLauncherAppsAndScansInstalledMessagingApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherApps.install(app, "com.whatsapp", "WhatsApp");
        LauncherApps.install(app, "com.example.notes", "Notes");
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
        waitFor(() -> !scanned.isEmpty());
        scanner.setListener(null);
        assertEquals(1, scanned.size());
        assertEquals("com.whatsapp", scanned.get(0).pkgName);
        assertEquals("WhatsApp", scanned.get(0).label);
        assertTrue(scanned.get(0).checked);
    }
}
