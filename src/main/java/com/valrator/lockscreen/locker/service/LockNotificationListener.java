/*
 * Mirrors messaging-app notifications onto the lock screen and lets the lock screen dismiss them.
 * onNotificationPosted throttles, filters by the preview setting and package lists, and builds a
 * title and content. It then broadcasts ACTION_SHOW_APP_MESSAGE to this package and refreshes the
 * static activeNotifications snapshot. onNotificationRemoved sends ACTION_DELETE_APP_MESSAGE using
 * the same id scheme. CancelReceiver handles cancel requests by cancelling snapshot entries that
 * match the sent key, or the package and id on older releases.
 */
package com.valrator.lockscreen.locker.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.lockscreen.LockScreenCallback;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.MessageUtils;
import com.valrator.lockscreen.locker.utils.MusicUtils;
import com.valrator.lockscreen.locker.utils.SystemUtils;

import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class LockNotificationListener extends NotificationListenerService {
    private CancelReceiver cancelReceiver;
    /**
     * Wall-clock time of the last accepted post, used by the 500 ms throttle.
     */
    private long lastPostTime = 0L;
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this object.
     */
    protected static LockNotificationListener instance;
    /**
     * Snapshot from the last refresh. CancelReceiver searches it, so it can be stale until the
     * next post or removal is handled.
     */
    public static StatusBarNotification[] activeNotifications;
    public static final String TAG = LockNotificationListener.class.getName();
    public static List<String> currentTrack;


    public LockNotificationListener() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        cancelReceiver = new CancelReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CANCLE_APP_MESSAGE");
        // Only this app's own cancel requests are taken.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(cancelReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33, the receiver is guarded by this package's dynamic-receiver permission
            // instead of the NOT_EXPORTED flag.
            registerReceiver(cancelReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        instance = this;

        // Replace the legacy SET_NOTIFI_ENABLE_WITH_MESSAGE flag with NOTIFICATION_PREVIEW
        AppPrefs appPrefs = new AppPrefs(getApplicationContext());
        if (appPrefs.getBoolean("SET_NOTIFI_ENABLE_WITH_MESSAGE", false)) {
            appPrefs.putBoolean("SET_NOTIFI_ENABLE_WITH_MESSAGE", false);
            appPrefs.putBoolean("NOTIFICATION_PREVIEW", true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate.
        unregisterReceiver(cancelReceiver);
        cancelReceiver = null;
        currentTrack = null;
        // If a newer instance has already replaced this one, its reference is kept.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            long now = Calendar.getInstance().getTimeInMillis();
            // Example: after an accepted post at 10 000 ms, a post at 10 300 is dropped without
            // moving lastPostTime, and one at 10 600 is accepted. Dropped posts are lost whatever
            // package they come from.
            if (now - lastPostTime < 500) {
                return;
            } else {
                lastPostTime = now;
            }
            Notification notification = sbn.getNotification();
            // Runs only on API 18. The list needs two entries, otherwise get(1) throws and the
            // whole post is abandoned.
            if (MusicUtils.musicPlayerPackages.contains(sbn.getPackageName()) && Build.VERSION.SDK_INT == 18) {
                currentTrack = LockerUtils.extractNotificationText(sbn.getPackageName(), notification);
                Intent metaIntent = new Intent("com.valrator.lockscreen.locker.metachanged");
                metaIntent.setPackage(getPackageName());
                metaIntent.putExtra("artist", currentTrack.get(0));
                metaIntent.putExtra("track", currentTrack.get(1));
                sendBroadcast(metaIntent);
            }

            if (notification != null
                    && LockerUtils.isNotificationPreviewEnabled()
                    && !LockerUtils.launcherPackages.contains(sbn.getPackageName())
                    && LockScreenService.messagingApps.contains(sbn.getPackageName())) {
                // Ongoing notifications are skipped, except from the single package named here.
                if ((notification.flags & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT
                        && !"com.tencent.mobileqq".equals(sbn.getPackageName())) return;

                if ("com.android.mms".equals(sbn.getPackageName())
                        || "com.sonyericsson.conversations".equals(sbn.getPackageName())) {
                    // For these two SMS apps, the title and text in the notification's extras are
                    // replaced with the latest SMS from MessageUtils. A null result throws and
                    // ends processing in the catch.
                    LockScreenCallback callback = MessageUtils.getLatestSmsNotification(LockerApplication.getInstance());
                    notification.extras.putString(Notification.EXTRA_TEXT, callback.content);
                    notification.extras.putString(Notification.EXTRA_TITLE, callback.title);
                }

                String title = notification.extras.getString(Notification.EXTRA_TITLE);
                // Drops notifications whose title equals the running-status text for the current
                // locale.
                if ((SystemUtils.isChineseLocale(this) && "QQ \u6b63\u5728\u8fd0\u884c\u3002".equals(title))
                        || (SystemUtils.isEnglishLocale(this) && "qq is running".equals(title)))
                    return;

                Intent displayIntent = new Intent("ACTION_SHOW_APP_MESSAGE");
                displayIntent.setPackage(getPackageName());
                displayIntent.putExtra("EXTRA_PKGNAME", sbn.getPackageName());
                // This package uses its package name alone as the id, so all its notifications
                // share one entry. Others use "package-id", e.g. "a.b-7".
                if ("jp.naver.line.android".equals(sbn.getPackageName())) {
                    displayIntent.putExtra("EXTRA_PKGNAME_ID", sbn.getPackageName());
                } else {
                    displayIntent.putExtra("EXTRA_PKGNAME_ID", sbn.getPackageName() + "-" + sbn.getId());
                }
                displayIntent.putExtra("EXTRA_ID", sbn.getId());

                if (Build.VERSION.SDK_INT >= 21) {
                    // The key is what CancelReceiver matches on API 21 and above.
                    displayIntent.putExtra("EXTRA_KEY", sbn.getKey());
                }

                CharSequence[] chat_historys = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                CharSequence content = "";
                // A text-lines array wins even when empty. In that case content stays "" and the
                // plain text extras are not consulted.
                if (chat_historys != null) {
                    if (chat_historys.length > 0) {
                        // Lay thong bao cuoi cung
                        content = chat_historys[chat_historys.length - 1].toString();
                    }
                } else {
                    // Without text lines, the first non-empty value of text, info text and big
                    // text is used, otherwise "".
                    if (!TextUtils.isEmpty(notification.extras.getCharSequence(Notification.EXTRA_TEXT))) {
                        content = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
                    } else if (!TextUtils.isEmpty(notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT))) {
                        content = notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT);
                    } else if (!TextUtils.isEmpty(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT))) {
                        content = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
                    }
                }

                displayIntent.putExtra("EXTRA_TITLE", title);
                displayIntent.putExtra("EXTRA_CONTENT_TEXT", content.toString());
                if (LockerUtils.chatPackages.contains(sbn.getPackageName())) {
                    displayIntent.putExtra("EXTRA_ICON_BITMAP", notification.largeIcon);
                }
                sendBroadcast(displayIntent);
                // Refreshed after broadcasting so that a cancel request for this notification can
                // find it.
                refreshActiveNotifications();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to process posted notification", e);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        try {
            if (sbn.getNotification() != null && LockerUtils.isNotificationPreviewEnabled()
                    && !LockerUtils.launcherPackages.contains(sbn.getPackageName())
                    && LockScreenService.messagingApps.contains(sbn.getPackageName())) {
                Intent displayIntent = new Intent("ACTION_DELETE_APP_MESSAGE");
                displayIntent.setPackage(getPackageName());
                // Same id scheme as onNotificationPosted, so the lock screen can match the entry
                // it created.
                if ("jp.naver.line.android".equals(sbn.getPackageName())) {
                    displayIntent.putExtra("EXTRA_PKGNAME_ID", sbn.getPackageName());
                } else {
                    displayIntent.putExtra("EXTRA_PKGNAME_ID", sbn.getPackageName() + "-" + sbn.getId());
                }
                displayIntent.putExtra("EXTRA_PKGNAME", sbn.getPackageName());
                displayIntent.putExtra("EXTRA_NOTIFY_MESSAGE_DELETED", true);
                sendBroadcast(displayIntent);
                refreshActiveNotifications();
            }
        } catch (Exception e) {
        }
    }

    private void refreshActiveNotifications() {
        try {
            // On failure the previous snapshot stays in place.
            activeNotifications = LockNotificationListener.this.getActiveNotifications();
        } catch (Exception e) {
        }
    }


    /**
     * Cancels every matching snapshot entry, not just the first.
     */
    class CancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (intent.getAction() == null) return;
            String action = intent.getAction();
            // Senders must use the action exactly as spelled here. Nothing happens before the
            // first snapshot exists.
            if (action.equals("ACTION_CANCLE_APP_MESSAGE") && activeNotifications != null) {
                for (StatusBarNotification sbn : activeNotifications) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        String key = intent.getStringExtra("EXTRA_KEY");
                        if (sbn == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(sbn.getKey())) continue;
                        // Matches when the sent key ends with the notification's key, so an exact
                        // key matches too.
                        if (key.endsWith(sbn.getKey())) {
                            LockNotificationListener.this.cancelNotification(sbn.getKey());
                        }
                    } else if (Build.VERSION.SDK_INT >= 18) {
                        String pkg = intent.getStringExtra("EXTRA_PKGNAME");
                        int id = intent.getIntExtra("EXTRA_ID", -1);
                        if (sbn == null || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(sbn.getPackageName())) continue;
                        // -1 is the default for a missing EXTRA_ID, so requests without an id
                        // cancel nothing.
                        if (pkg.equals(sbn.getPackageName()) && id != -1 && id == sbn.getId()) {
                            LockNotificationListener.this.cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                        }
                    }
                }

            }
        }
    }

}
