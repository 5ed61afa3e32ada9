/*
 * Holds the notice_type fields from JSON, each 0 when absent. Only notification is read back: 0
 * means none, nonzero allows one, and 2 makes it ongoing.
 */
package com.talvivia.android.libs.activateservice;

import org.json.JSONObject;

public class NoticeType extends JsonModel {
  private int notification = 0;
  private int alert = 0;
  private int menu = 0;
  private int dialog = 0;
  private int mark = 0;

  public NoticeType(JSONObject json) {
    notification = readInt(json, "notification");
    alert = readInt(json, "alert");
    menu = readInt(json, "menu");
    dialog = readInt(json, "dialog");
    mark = readInt(json, "mark");
  }

  public int getNotification() {
    return notification;
  }
}
