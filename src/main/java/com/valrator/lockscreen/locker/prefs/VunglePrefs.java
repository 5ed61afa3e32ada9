/*
 * Boolean-only access to a preferences file of its own, separate from the others in this package;
 * putBoolean commits synchronously, and getBoolean returns the caller's default for a missing key.
 */
package com.valrator.lockscreen.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class VunglePrefs {

    private SharedPreferences prefs;

    private String SHARED_PREF_NAME = "VungleSharePref";

    public VunglePrefs(Context context) {
        prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

}
