/*
 * Holds one app entry, both as a row read from the launcher table and as a row in the tabs, with
 * display-only fields for the label, icon, selection state and rank. Two orderings are offered.
 * BY_ORDER sorts ascending by order. BY_LAST_USED puts the most recently used first and places
 * selected items after unselected ones.
 */
package com.valrator.lockscreen.locker.activity.plugin.applauncher.cache;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.util.Comparator;

public final class AppLauncherItem implements Comparable {
    public String label;
    public String pkgName;
    public String intent;
    public long firstTime;
    public long updateTime;
    public long launchCount;
    /**
     * -1 stays when the item was not built from a table row.
     */
    public long weight = -1;
    public long lastUsed = 0;
    public Drawable icon;

    public boolean selected;
    /**
     * Holds _id when the item is built from a cursor, and the 1-based rank when the tab activity
     * sets it.
     */
    public long order;

    public AppLauncherItem() {
    }

    public AppLauncherItem(Cursor c) {
        // The indices follow the table's declared column order: _id, pkgname, intent, firsttime,
        // updatetime, launchcount, weight.
        order = c.getLong(0);
        pkgName = c.getString(1);
        intent = c.getString(2);
        firstTime = c.getLong(3);
        updateTime = c.getLong(4);
        launchCount = c.getLong(5);
        weight = c.getLong(6);
    }

    @Override
    public int compareTo(Object other){
        return compareLastUsed((AppLauncherItem)other);
    }

    public int compareLastUsed(AppLauncherItem other) {
        // Descending order: a larger lastUsed sorts first, and selection is not considered.
        return (lastUsed > other.lastUsed ? -1 : (lastUsed < other.lastUsed ? 1 : 0));
    }

    public static final Comparator<AppLauncherItem> BY_LAST_USED = new Comparator<AppLauncherItem>() {
        public int compare(AppLauncherItem s1, AppLauncherItem s2) {
            int ret = 0;
            if (s1.lastUsed - s2.lastUsed > 0) {
                ret = -1;
            } else if (s1.lastUsed - s2.lastUsed < 0) {
                ret = 1;
            }

            // Selection overrides time: an unselected item with lastUsed 5 sorts before a selected
            // one with lastUsed 9, and only items with the same selection state fall back to the
            // time comparison.
            if (s1.selected) {
                if (!s2.selected) {
                    ret = 1;
                }
            } else {
                if (s2.selected) {
                    ret = -1;
                }
            }
            return ret;
        }
    };

    public static final Comparator<AppLauncherItem> BY_ORDER = new Comparator<AppLauncherItem>() {
        public int compare(AppLauncherItem s1, AppLauncherItem s2) {
            return (s1.order > s2.order ? 1 : (s1.order == s2.order ? 0 : -1));
        }
    };

}
