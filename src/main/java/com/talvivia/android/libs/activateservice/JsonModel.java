/*
 * A base class that gives JSON models lenient readers. Each reader tries the typed getter and
 * returns a fallback of 0, 0, an empty string or false when the key is missing or the value cannot
 * be converted. Subclass constructors therefore never see a JSONException from these reads.
 */
package com.talvivia.android.libs.activateservice;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonModel {
  protected int readInt(JSONObject json, String key) {
    int value = 0;
    try {
      // getInt also accepts numeric strings and truncates fractions, so "3" and 3.9 both give 3.
      value = json.getInt(key);
    } catch (JSONException ignored) {
    }
    return value;
  }

  protected long readLong(JSONObject json, String key) {
    long value = 0;
    try {
      value = json.getLong(key);
    } catch (JSONException ignored) {
    }
    return value;
  }

  protected String readString(JSONObject json, String key) {
    String value = "";
    try {
      value = json.getString(key);
    } catch (JSONException ignored) {
    }
    return value;
  }

  protected boolean readBoolean(JSONObject json, String key) {
    boolean value = false;
    try {
      value = json.getBoolean(key);
    } catch (JSONException ignored) {
    }
    return value;
  }
}
