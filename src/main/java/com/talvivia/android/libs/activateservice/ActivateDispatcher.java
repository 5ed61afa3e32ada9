/*
 * Static entry points that schedule periodic update alarms through the shared ActivateScheduler.
 * Each does so only when isActivated returns false, which in AlarmActivateScheduler means no other
 * installed package offers the activate service.
 */
package com.talvivia.android.libs.activateservice;

import android.content.Context;

public class ActivateDispatcher {
  public static void scheduleAllIfNotActivated(Context context) {
    ActivateScheduler scheduler = ActivateScheduler.getInstance();
    if (!scheduler.isActivated(context)) scheduler.scheduleAll(context);
  }

  public static void scheduleGroupUpdateIfNotActivated(Context context) {
    ActivateScheduler scheduler = ActivateScheduler.getInstance();
    if (!scheduler.isActivated(context)) scheduler.scheduleGroupUpdate(context);
  }

  public static void scheduleAppsUpdateIfNotActivated(Context context) {
    ActivateScheduler scheduler = ActivateScheduler.getInstance();
    if (!scheduler.isActivated(context)) scheduler.scheduleAppsUpdate(context);
  }
}
