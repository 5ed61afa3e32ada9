package com.valrator.lockscreen.locker.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory cleaning and the list of recently used apps.
 */
public class AppListUtils {

    private static List<String> killablePackages(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> packages = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return packages;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                    || process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                if (!pkg.equals(context.getPackageName()) && !packages.contains(pkg)) {
                    packages.add(pkg);
                }
            }
        }
        return packages;
    }

    public static boolean canCleanMemory(Context context) {
        return !killablePackages(context).isEmpty();
    }

    private static long availableMemory(ActivityManager am) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * Stops the background apps and returns the megabytes that became free (0 or more).
     */
    public static int cleanMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long before = availableMemory(am);
        for (String pkg : killablePackages(context)) {
            am.killBackgroundProcesses(pkg);
        }
        return (int) Math.max(0, (availableMemory(am) - before) / (1024 * 1024));
    }

    /**
     * Percentage of the device memory in use.
     */
    public static int getMemoryUsage(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return 0;
        }
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    public static String formatSize(float megabytes) {
        return MemoryFormatter.formatProgress(megabytes);
    }

    /**
     * Packages of the recent tasks, newest first, without this app and the launchers.
     */
    @SuppressWarnings("deprecation")
    public static ArrayList<String> getRecentPackages(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<String> packages = new ArrayList<>();
        for (ActivityManager.RecentTaskInfo task : am.getRecentTasks(16, ActivityManager.RECENT_IGNORE_UNAVAILABLE)) {
            if (task.baseIntent == null || task.baseIntent.getComponent() == null) {
                continue;
            }
            String pkg = task.baseIntent.getComponent().getPackageName();
            if (!pkg.equals(context.getPackageName()) && !LockerUtils.launcherPackages.contains(pkg)
                    && !packages.contains(pkg)) {
                packages.add(pkg);
            }
        }
        return packages;
    }
}
