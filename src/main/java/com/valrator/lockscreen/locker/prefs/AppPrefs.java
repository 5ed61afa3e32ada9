/*
 * Wraps one SharedPreferences file, opened once in the constructor, behind typed get and put pairs
 * plus getters and setters for two fixed keys, the unlock question and the unlock position. Each
 * put opens an editor, writes a single key and commits synchronously, so a following get in this
 * process sees the value. Each get returns the caller's default when the key is absent.
 */
package com.valrator.lockscreen.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        // The name follows the "<package>_preferences" pattern of
        // PreferenceManager.getDefaultSharedPreferences. When the app package is
        // com.valrator.lockscreen.locker, this is the same file as the default preferences.
        prefs = context.getSharedPreferences("com.valrator.lockscreen.locker_preferences", Context.MODE_MULTI_PROCESS);
    }

    public int getInt(String key, int value) {
        return prefs.getInt(key, value);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit() writes to disk before returning, unlike apply(), so the calling thread waits
        // for the write.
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

    public String getUnlockQuestion(){
        // Returns an empty string, not null, until setUnlockQuestion has stored a value.
        return prefs.getString("PREF_UNLOCK_QUESTION", "");
    }

    public int getUnlockPosition(){
        // Gives 1 until setUnlockPosition stores another value; getInt with the same key name
        // reads the same entry.
        return prefs.getInt("PREF_UNLOCK_POSITION", 1);
    }

    public void setUnlockPosition(int value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREF_UNLOCK_POSITION", value);
        editor.commit();
    }

    public void setUnlockQuestion(String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PREF_UNLOCK_QUESTION", value);
        editor.commit();
    }

}
