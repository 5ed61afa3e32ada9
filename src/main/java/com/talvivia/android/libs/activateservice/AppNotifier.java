/*
 * Shows update notifications for the main app and for each listed app in an UpdateConfig, but only
 * when the current hour falls inside the config's notice range. Each candidate must pass five
 * checks before a notification is built. Tapping it opens the action URL, routed to the Play
 * Store's activity when that package is installed. Notifications are tagged with the package name
 * and a fixed id, so a newer one for the same package replaces the older one.
 */
package com.talvivia.android.libs.activateservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.List;

public class AppNotifier {
  private final NotificationManager notificationManager;

  public AppNotifier(Context context) {
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public void notifyUpdates(Context context, UpdateConfig config) {
    // Only notify inside the configured hours of the day
    Calendar calendar = Calendar.getInstance();
    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
    // shouldNotify is false when the notice range failed to parse, so nothing is shown. With a
    // range of 9 to 21, hour 21 is skipped because the end is exclusive.
    if (!config.shouldNotify(currentHour)) return;

    // mainApp can be null after a partial parse; showNotification returns early for null.
    showNotification(context, config.getMainApp());

    List<AppUpdateInfo> apps = config.getApps();
    int appSize = apps.size();
    for (int i = 0; i < appSize; i++) {
      AppUpdateInfo info = apps.get(i);
      showNotification(context, info);
    }
  }

  /**
   * Proceeds only for a non-null record with a newer version, a nonzero notification type, action
   * type "app" and isnotice equal to 1.
   */
  private void showNotification(Context context, AppUpdateInfo info) {
    if (info == null) return;
    if (!info.hasNewVersion()) return;
    if (! info.hasNoticeType()) return;
    if (!info.isAppAction()) return;
    if (!info.isNotice()) return;

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    Intent action = createMarketIntent(context, info.getActionUrl());
    // All entries share request code 0, and PendingIntents are told apart by the intent's URL, so
    // FLAG_UPDATE_CURRENT merges only those with the same URL.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pendingIntent);
    builder.setTicker(String.format(context.getString(R.string.notification_content), info.getAppLabel()));

    // A large icon is set only when the package is installed and its icon is a BitmapDrawable;
    // otherwise the notification goes without one.
    try {
      Drawable icon = context.getPackageManager().getApplicationIcon(info.getPackageName());
      if (icon instanceof BitmapDrawable) builder.setLargeIcon(((BitmapDrawable) icon).getBitmap());
    } catch (PackageManager.NameNotFoundException ignored) {
    }

    builder.setSmallIcon(R.drawable.notification_small_icon);
    // -1 equals DEFAULT_ALL, turning on the default sound, vibration and lights.
    builder.setDefaults(-1);
    builder.setContentTitle(String.format(context.getString(R.string.notification_title), info.getAppLabel()));
    builder.setContentText(String.format(context.getString(R.string.notification_content), info.getAppLabel()));
    builder.setAutoCancel(true);
    // Notification type 2 makes the notification ongoing; any other nonzero type gives a normal
    // one that clears on tap.
    builder.setOngoing(info.isNotificationType());

    Notification notification = builder.build();
    notificationManager.notify(info.getPackageName(), 100, notification);
  }

  public Intent createMarketIntent(Context context, String url) {
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context, such as a
    // notification tap.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // When the Play Store is absent, the intent stays implicit and resolves to any handler for the
    // URI.
    if (isPlayStoreInstalled(context)) intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
    return intent;
  }

  private boolean isPlayStoreInstalled(Context context) {
    try {
      // With GET_UNINSTALLED_PACKAGES, a package uninstalled but with its data kept is also found,
      // which gives true.
      context.getPackageManager().getApplicationInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
