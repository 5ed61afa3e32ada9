/*
 * Int and boolean access to the PatternSharedPref file, opened in the constructor. Each put
 * commits one key synchronously, so a following get in the same process sees it, and each get
 * falls back to the caller's default.
 */
package com.valrator.lockscreen.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PatternPrefs {
    private String SHARED_PREF_NAME = "PatternSharedPref";

    private SharedPreferences prefs;

    public PatternPrefs(Context context) {
        prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * A key saved with putBoolean makes this getInt throw ClassCastException instead of returning
     * the default.
     */
    public int getInt(String key, int defValue){
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key,int value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
