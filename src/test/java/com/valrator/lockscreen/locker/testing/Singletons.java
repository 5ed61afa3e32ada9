package com.valrator.lockscreen.locker.testing;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's singletons keep the Context (and database or preference files) of the first test that
 * created them, while Robolectric gives every test a new application and data folder. Tests whose
 * job runs through a singleton call reset() in @Before, so each test starts as a fresh process.
 */
public final class Singletons {

    private static final String[] CLASSES = {
            "com.talvivia.android.libs.activateservice.ActivateScheduler",
            "com.talvivia.android.mediation.sdk.common.anim.ScaleAnimator",
            "com.valrator.lockscreen.locker.activity.applock.AppListManager",
            "com.valrator.lockscreen.locker.activity.applock.data.AppLockRepository",
            "com.valrator.lockscreen.locker.activity.plugin.applauncher.cache.AppLauncherDao",
            "com.valrator.lockscreen.locker.activity.plugin.music.data.MusicDatabase",
            "com.valrator.lockscreen.locker.activity.plugin.notification.NotificationAppScanner",
            "com.valrator.lockscreen.locker.activity.plugin.notification.data.NotificationDao",
            "com.valrator.lockscreen.locker.analytics.EventTracker",
            "com.valrator.lockscreen.locker.database.DatabaseHelper",
            "com.valrator.lockscreen.locker.database.SharedPrefStore",
            "com.valrator.lockscreen.locker.lockscreen.LockScreenConfig",
            "com.valrator.lockscreen.locker.lockscreen.LockScreenManager",
            "com.valrator.lockscreen.locker.prefs.BatteryPrefs",
            "com.valrator.lockscreen.locker.prefs.LockerSettings",
            "com.valrator.lockscreen.locker.receiver.BatteryMonitor",
            "com.valrator.lockscreen.locker.receiver.PackageChangeNotifier",
            "com.valrator.lockscreen.locker.receiver.PhoneStateHelper",
            "com.valrator.lockscreen.locker.receiver.ScreenStateMonitor",
            "com.valrator.lockscreen.locker.tracking.AppActions",
            "com.valrator.lockscreen.locker.tracking.EventReporter",
            "com.valrator.lockscreen.locker.utils.CleanResultWindow",
            "com.valrator.lockscreen.locker.utils.QuickSettingsToggler",
            "com.valrator.lockscreen.locker.utils.VolleyManager",
            "com.valrator.lockscreen.locker.utils.image.ImageCache",
            "com.valrator.lockscreen.locker.utils.watcher.AudioWatcher",
            "com.valrator.lockscreen.locker.utils.watcher.CalculatorWatcher",
            "com.valrator.lockscreen.locker.utils.watcher.CameraWatcher",
    };

    /** Classes that drop a tap made within a window of the last accepted one (static lastClickTime). */
    private static final String[] RATE_LIMITED = {
            "com.valrator.lockscreen.locker.activity.BaseListAdapter",
            "com.valrator.lockscreen.locker.activity.lockstyle.adapter.StyleAdapter",
            "com.valrator.lockscreen.locker.service.MusicPlayerService",
            "com.valrator.lockscreen.locker.ztui.lockscreen.HeaderScrollView",
            "com.valrator.lockscreen.locker.ztui.lockscreen.NotificationLayout",
            "com.valrator.lockscreen.locker.ztui.lockscreen.RightCellLayout",
    };

    private Singletons() {
    }

    /**
     * Clears every static field that holds an instance of its own class, the time of the last
     * toast (ToastUtils drops a toast within 3 s of the one before, across tests too) and the time
     * of the last accepted tap of the rate-limited views, so no tap depends on how fast the tests
     * before it ran.
     */
    public static void reset() {
        try {
            for (String name : CLASSES) {
                Class<?> cls = Class.forName(name);
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            zeroTime("com.valrator.lockscreen.locker.utils.ToastUtils", "lastToastTime");
            for (String name : RATE_LIMITED) {
                zeroTime(name, "lastClickTime");
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void zeroTime(String className, String fieldName) throws ReflectiveOperationException {
        Field time = Class.forName(className).getDeclaredField(fieldName);
        time.setAccessible(true);
        time.setLong(null, 0L);
    }
}
