/*
 * Static helpers over named SharedPreferences files in private mode; each call looks the file up
 * by name. Writers use commit, which stores synchronously and blocks the caller until the write
 * finishes. Readers return the given default when the key is absent.
 */
package com.talvivia.android.libs.activateservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class Prefs2 {

  private static SharedPreferences getPrefs(Context context, String prefsName) {
    return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
  }

  private static SharedPreferences.Editor getEditor(Context context, String prefsName) {
    return getPrefs(context, prefsName).edit();
  }

  public static void putLong(Context context, String prefsName, String key, long value) {
    SharedPreferences.Editor editor = getEditor(context, prefsName);
    editor.putLong(key, value);
    editor.commit();
  }

  public static void putStringSet(Context context, String prefsName, String key, Set<String> value) {
    SharedPreferences.Editor editor = getEditor(context, prefsName);
    editor.putStringSet(key, value);
    editor.commit();
  }

  /**
   * A value stored under this key with another type makes getLong throw ClassCastException.
   */
  public static long getLong2(Context context, String prefsName, String key, long defValue) {
    return getPrefs(context, prefsName).getLong(key, defValue);
  }

  /**
   * SharedPreferences forbids modifying the returned set, so callers must copy it before changing
   * it.
   */
  public static Set<String> getStringSet2(Context context, String prefsName, String key, Set<String> defValue) {
    return getPrefs(context, prefsName).getStringSet(key, defValue);
  }
}
