/*
 * The update record for one package, built either from a name and version pair or from server
 * JSON. The JSON constructors read the target version, action and notice fields, then look up the
 * installed version and label through PackageManager. hasNewVersion compares those two versions,
 * and the notice predicates decide whether and how AppNotifier shows the record.
 */
package com.talvivia.android.libs.activateservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateInfo extends JsonModel {
  private String packageName;
  /**
   * Stays at MAX_VALUE when the package is not installed, so hasNewVersion is then false because
   * no int exceeds it.
   */
  private int versionCode = Integer.MAX_VALUE;
  private int latestVersion;
  private String actionUrl;
  private String actionType;
  private int notice;
  private boolean forced;
  private String appLabel;
  /**
   * Stays null when notice_type is absent or not a JSON object.
   */
  private NoticeType noticeType;

  public AppUpdateInfo(String packageName, int versionCode) {
    this.packageName = packageName;
    this.versionCode = versionCode;
  }

  /**
   * Missing fields read as 0, an empty string or false through JsonModel, and the package name
   * itself comes from the JSON.
   */
  public AppUpdateInfo(JSONObject json, Context context) {
    latestVersion = readInt(json, "latest_version");
    packageName = readString(json, "package_name");
    actionUrl = readString(json, "action_url");
    actionType = readString(json, "action_type");
    forced = readBoolean(json, "isforce");
    notice = readInt(json, "isnotice");

    try {
      JSONObject noticeTypeJson = json.getJSONObject("notice_type");
      noticeType = new NoticeType(noticeTypeJson);
    } catch (JSONException ignored) {
    }

    loadPackageInfo(context);
  }

  /**
   * Takes the package name from the caller instead of the JSON; UpdateConfig passes this app's own
   * package for the main app.
   */
  public AppUpdateInfo(JSONObject json, Context context, String packageName) {
    latestVersion = readInt(json, "latest_version");
    this.packageName = packageName;
    actionUrl = readString(json, "action_url");
    actionType = readString(json, "action_type");
    forced = readBoolean(json, "isforce");
    notice = readInt(json, "isnotice");

    try {
      JSONObject noticeTypeJson = json.getJSONObject("notice_type");
      noticeType = new NoticeType(noticeTypeJson);
    } catch (JSONException ignored) {
    }

    loadPackageInfo(context);
  }

  private void loadPackageInfo(Context context) {
    PackageManager packageManager = context.getPackageManager();
    try {
      // A package that is not installed leaves versionCode at its prior value and appLabel null.
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
      if (packageInfo != null) {
        versionCode = packageInfo.versionCode;
        appLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
      }
    } catch (PackageManager.NameNotFoundException ignored) {
    }
  }

  public String getPackageName() {
    return packageName;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public boolean isNotice() {
    return notice == 1;
  }

  public String getActionUrl() {
    return actionUrl;
  }

  public boolean hasNewVersion() {
    // A latest version of 12 against an installed 10 gives true; equal versions give false.
    return latestVersion > versionCode;
  }

  public boolean hasNoticeType() {
    // Any nonzero notification value allows a notification, and 0 blocks it.
    return noticeType != null && noticeType.getNotification() != 0;
  }

  public boolean isAppAction() {
    return "app".equals(actionType);
  }

  public String getAppLabel() {
    return appLabel;
  }

  public boolean isNotificationType() {
    return noticeType != null && noticeType.getNotification() == 2;
  }
}
