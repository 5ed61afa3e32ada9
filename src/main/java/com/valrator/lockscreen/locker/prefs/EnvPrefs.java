/*
 * Typed int, boolean, string and float access to the EnvSharedPref file, opened in the
 * constructor. Each put writes a single key and commits synchronously before returning, and each
 * get returns the caller's default when the key is missing. Within one process
 * getSharedPreferences hands back the same object for the same name, so separate EnvPrefs
 * instances see each other's writes.
 */
package com.valrator.lockscreen.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class EnvPrefs {
    private SharedPreferences prefs;

    private String SHARED_PREF_NAME = "EnvSharedPref";
    public EnvPrefs(Context context){
        prefs = context.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_MULTI_PROCESS);
    }

    public int getInt(String key, int defValue){
        return prefs.getInt(key,defValue);
    }
    public void putInt(String key,int value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defValue){
        return prefs.getBoolean(key,defValue);
    }

    public void putBoolean(String key, boolean value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putString(String key, String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key,value);
        editor.commit();
    }
    public String getString(String key,String defValue){
        return prefs.getString(key,defValue);
    }

    /**
     * A key stored with another type makes SharedPreferences throw ClassCastException here instead
     * of returning the default.
     */
    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }
    public void putFloat(String key, float value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key,value);
        editor.commit();
    }
}
