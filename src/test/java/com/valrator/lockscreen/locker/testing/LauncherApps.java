package com.valrator.lockscreen.locker.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * Apps as a device would have them: installed with a launcher activity, and brought to the front
 * as the usage events record it; and the wait for the plugin lists that show them.
 */
public final class LauncherApps {

    private LauncherApps() {
    }

    public static void install(Application app, String packageName, String label) {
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

    /** The usage event a device records when an activity of the package comes to the front. */
    public static void bringToFront(Application app, String packageName) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName)
                .setClass(packageName + ".MainActivity")
                .setTimeStamp(System.currentTimeMillis() - 1)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND)
                .build());
    }

    /** Runs the main looper until the list, filled from a loading thread, shows rows (10 s). */
    public static void waitForRows(ListView list) throws InterruptedException {
        MainLooper.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }
}
