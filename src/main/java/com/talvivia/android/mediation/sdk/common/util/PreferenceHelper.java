/*
 * Thin wrapper over one private SharedPreferences file named mediation_type. MediationInterstitial
 * reads its per-app ad config records from it, and CacheTimeUtils keeps its cache timestamp there.
 */
package com.talvivia.android.mediation.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * wrapper of share preference.
 */
public class PreferenceHelper {
    private SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        prefs = context.getSharedPreferences("mediation_type", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // Each put opens its own editor and calls commit, which writes synchronously and blocks
        // the calling thread until the value is stored.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Reads return defaultValue when the key is missing.
     */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Also commits synchronously.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
}
