/*
 * Schedules repeating alarms that start ActivateService with either a group-update or an
 * apps-update action. The app counts as activated whenever another package offers the activate
 * service action. Intervals come from the ACTIVATE_SERVICE preferences file, defaulting to one day
 * for groups and four hours for apps.
 */
package com.talvivia.android.libs.activateservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;

import java.util.Random;

public class AlarmActivateScheduler extends ActivateScheduler {
  @Override
  public boolean isActivated(Context context) {
    return hasOtherService(context, "com.talvivia.android.libs.ACTIVATE_SERVICE");
  }

  @Override
  public void scheduleAll(Context context) {
    scheduleGroupUpdate(context);
    scheduleAppsUpdate(context);
  }

  @Override
  public void scheduleGroupUpdate(Context context) {
    // getLong2 returns the one-day default only while no value is stored under this key.
    long interval = Prefs2.getLong2(context, "ACTIVATE_SERVICE", "group_update_interval", DateUtils.DAY_IN_MILLIS);
    setRepeatingAlarm(context, "com.talvivia.android.libs.ACTION_UPDATE_GROUP", interval);
  }

  @Override
  public void scheduleAppsUpdate(Context context) {
    long interval = Prefs2.getLong2(context, "ACTIVATE_SERVICE", "apps_update_interval", 4 * DateUtils.HOUR_IN_MILLIS);
    setRepeatingAlarm(context, "com.talvivia.android.libs.ACTION_UPDATE_APPS", interval);
  }

  private void setRepeatingAlarm(Context context, String action, long interval) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, ActivateService.class);
    intent.setAction(action);
    // Both actions use request code 0, but their differing actions make separate PendingIntents.
    // FLAG_UPDATE_CURRENT then reuses the existing one for the same action.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // Cancelling first means a repeated scheduling call replaces that action's alarm instead of
    // adding a second one.
    alarmManager.cancel(pendingIntent);
    // First run after a random delay of 1 to 24 hours
    long plus = (new Random().nextInt(24)+1) * DateUtils.HOUR_IN_MILLIS;
    // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the device, so a
    // due alarm fires once the device is next awake.
    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + plus, interval, pendingIntent);
  }
}
