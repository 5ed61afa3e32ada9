/*
 * Typed get and put access to the BasedSharedPref file, opened in the constructor. Each put edits
 * one key and commits synchronously before returning, and each get falls back to the caller's
 * default. LockerSettings reads most of its plugin and unlock-style values from this file when it
 * is built, so a value written here reaches that in-memory copy only if the matching
 * LockerSettings field is also set.
 */
package com.valrator.lockscreen.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class BasedPrefs {

    private SharedPreferences prefs;

    private String SHARED_PREF_NAME = "BasedSharedPref";

    // plugin
    public static String CALENDAR_FONT_NAME_KEY = "PLUGIN_CALENDAR_FONT_NAME";

    public BasedPrefs(Context context) {
        prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    public int getInt(String key, int value) {
        return prefs.getInt(key, value);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public long getLong(String key, long value) {
        return prefs.getLong(key, value);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean value) {
        return prefs.getBoolean(key, value);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key, String value) {
        return prefs.getString(key, value);
    }

    /**
     * Float keys must be written with putFloat; SharedPreferences throws ClassCastException when a
     * key stored as another type is read as a float.
     */
    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.commit();
    }
}
