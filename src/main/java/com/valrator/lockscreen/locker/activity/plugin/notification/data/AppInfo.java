/*
 * Holds one app's icon, label, package name, checked flag, post time and order, and defines three
 * ways to sort them. Natural ordering compares post time, earliest first. BY_TIME sorts by order,
 * highest first, but always places unchecked entries before checked ones. BY_LABEL uses
 * locale-aware collation of labels and breaks ties by package name.
 */
package com.valrator.lockscreen.locker.activity.plugin.notification.data;

import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Holds an app's icon, label, package name and selection state
 */

public final class AppInfo implements Comparable{
    public Drawable icon;
    public String label;
    public String pkgName;
    public boolean checked;
    public long postTime;
    public int order;

    @Override
    public int compareTo(Object o) {
        // Casts without checking the type, so comparing with anything that is not an AppInfo
        // throws ClassCastException.
        return compareByPostTime((AppInfo) o);
    }

    public static final Comparator<AppInfo> BY_TIME = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo itemA, AppInfo itemB) {
            return compareByOrder(itemA, itemB);
        }

        public int compareByOrder(AppInfo itemA, AppInfo itemB) {
            // A larger order sorts first. For example, orders 5 and 3 give 2, which becomes -1, so
            // A comes first.
            long tmpResult = itemA.order - itemB.order;
            int result = 0;
            if (tmpResult>0){
                result = -1;
            }else if (tmpResult<0){
                result = 1;
            }else {
                result = 0;
            }
            // The checked state outranks order. If A is checked and B is not, the result is 1 and
            // A goes after B, whatever their orders.
            if (itemA.checked){
                if (!itemB.checked){
                    return 1;
                }
            }else {
                if (itemB.checked){
                    return -1;
                }
            }
            return result;
        }
    };

    public int compareByPostTime(AppInfo other){
        // Compares post times ascending: 10 against 20 gives -1.
        return this.postTime > other.postTime?1:(this.postTime == other.postTime?0:-1);
    }

    public static final Comparator<AppInfo> BY_LABEL = new Comparator<AppInfo>() {

        // Uses the default locale at the time the class loads, so accents and case sort the way
        // that locale expects.
        private final Collator collator = Collator.getInstance(Locale.getDefault());

        @Override
        public int compare(AppInfo itemA, AppInfo itemB) {
            return compareByLabel(itemA, itemB);
        }

        public int compareByLabel(AppInfo itemA, AppInfo itemB) {
            // Equal labels fall back to the package name
            String a = itemA.label == null ? "" : itemA.label;
            String b = itemB.label == null ? "" : itemB.label;
            return !a.equals(b) ? collator.compare(a, b) :
                                  collator.compare(itemA.pkgName, itemB.pkgName);
        }
    };
}
