/*
 * Process-wide singleton over the BatterySharedPref file, holding int values only. getInstance is
 * synchronized, so concurrent first calls build one instance from the first caller's context.
 * putInt uses apply(), which updates memory at once and writes to disk in the background, unlike
 * the commit() calls in the other classes here.
 */
package com.valrator.lockscreen.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class BatteryPrefs {

    private String SHARED_PREF_NAME = "BatterySharedPref";

    private SharedPreferences prefs;
    private static BatteryPrefs instance;

    private BatteryPrefs(Context context) {
        prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized BatteryPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryPrefs(context);
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

}
