package com.valrator.lockscreen.locker.activity.applock.data;

import android.graphics.drawable.Drawable;

/**
 * One launcher app in the app-lock lists. packageName is what the lock stores and compares.
 */
public final class AppItem implements Comparable<AppItem> {
    public String packageName;
    public String appName;
    public Drawable icon;
    public boolean locked;

    public AppItem() {
    }

    @Override
    public int compareTo(AppItem another) {
        return compareLocked(another);
    }

    // Unlocked items sort before locked ones.
    public int compareLocked(AppItem another) {
        return locked == another.locked ? 0 : locked ? 1 : -1;
    }
}
