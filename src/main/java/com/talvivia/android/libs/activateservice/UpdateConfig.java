/*
 * Parses server JSON into notification settings: an interval, an hour range, the main app under
 * this app's own package, and a list of other apps. Parsing stops at the first JSONException and
 * keeps whatever fields were already set. So a missing notice_time leaves noticeTime null, mainApp
 * null and apps empty, which makes shouldNotify false.
 */
package com.talvivia.android.libs.activateservice;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConfig extends JsonModel {
  // 默认4小时
  private long noticeInterval = 4 * DateUtils.HOUR_IN_MILLIS;
  private TimeRange noticeTime;
  private List<AppUpdateInfo> apps = new ArrayList<>();
  private AppUpdateInfo mainApp;

  public UpdateConfig(String rawJson, Context context) {
    try {
      JSONObject json = new JSONObject(rawJson);
      // Replaces the 4-hour default even when the key is missing, since readLong then returns 0;
      // the default survives only when rawJson fails to parse as an object.
      noticeInterval = readLong(json, "notice_interval");

      JSONObject noticeTimeJson = json.getJSONObject("notice_time");
      noticeTime = new TimeRange(noticeTimeJson);

      JSONObject mainAppJson = json.getJSONObject("main_app");
      mainApp = new AppUpdateInfo(mainAppJson, context, context.getPackageName());

      JSONArray appsJson = json.getJSONArray("apps");
      int packagesSize = appsJson.length();
      // Each element must be an object; a non-object element throws and ends the loop, keeping the
      // apps added so far.
      for (int i = 0; i < packagesSize; i++) {
        JSONObject packageJson = appsJson.getJSONObject(i);
        apps.add(new AppUpdateInfo(packageJson, context));
      }
    } catch (JSONException ignored) {
    }
  }

  public long getNoticeInterval() {
    return noticeInterval;
  }

  public boolean shouldNotify(int currentHour) {
    return noticeTime != null && noticeTime.contains(currentHour);
  }

  public List<AppUpdateInfo> getApps() {
    return apps;
  }

  public AppUpdateInfo getMainApp() {
    return mainApp;
  }
}
