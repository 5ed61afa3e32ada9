/*
 * Parses group JSON into an update interval and a list of packages, each looked up against
 * installed apps as it is built. A parse failure keeps whatever values were already set.
 */
package com.talvivia.android.libs.activateservice;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroup extends JsonModel {
  private long updateInterval = DateUtils.DAY_IN_MILLIS;
  private List<AppUpdateInfo> packages = new ArrayList<>();

  public UpdateGroup(String rawJson, Context context) {
    try {
      JSONObject json = new JSONObject(rawJson);
      // Replaces the one-day default with 0 when the key is missing; the default survives only
      // when rawJson fails to parse.
      updateInterval = readLong(json, "update_interval");
      JSONArray packagesJson = json.getJSONArray("packages");
      int packagesSize = packagesJson.length();
      for (int i = 0; i < packagesSize; i++) {
        // A non-object element throws and ends the loop, keeping the packages added so far.
        JSONObject packageJson = packagesJson.getJSONObject(i);
        packages.add(new AppUpdateInfo(packageJson, context));
      }
    } catch (JSONException ignored) {
    }
  }

  public long getUpdateInterval() {
    return updateInterval;
  }

  public List<AppUpdateInfo> getPackages() {
    return packages;
  }
}
