/*
 * Relays messaging-app notifications to the lock screen by way of accessibility notification
 * events. onServiceConnected subscribes to notification-state changes only. onAccessibilityEvent
 * filters by the preview setting and package lists, then sends broadcasts limited to this package:
 * artist and track for music players, title, text and icon for chat packages, and the event's
 * first text for the rest. Every exception in event handling is swallowed, so a failing event
 * sends nothing further.
 */
package com.valrator.lockscreen.locker.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.MusicUtils;

import java.util.List;

public class LockNotificationAccessibility extends AccessibilityService {
    /**
     * Text list from the latest music-player notification, read as artist at index 0 and track at
     * index 1. It is cleared when the service is destroyed.
     */
    public static List<String> currentTrack;

    @Override
    public void onCreate() {
        super.onCreate();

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
        currentTrack = null;
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            // getPackageName returns a CharSequence. A non-String value throws here and the catch
            // drops the event.
            String pkgName = (String) event.getPackageName();
            Parcelable parcelable = event.getParcelableData();
            if (TextUtils.isEmpty(pkgName)) return;

            // All three must hold: previews enabled, not a launcher package, and listed in
            // LockScreenService.messagingApps.
            if (LockerUtils.isNotificationPreviewEnabled()
                    && !LockerUtils.launcherPackages.contains(pkgName)
                    && LockScreenService.messagingApps.contains(pkgName)) {

                if (parcelable instanceof Notification) {
                    Notification notification = ((Notification) parcelable);
                    List<String> metaData = LockerUtils.extractNotificationText(pkgName, notification);

                    // The extracted list needs at least two entries. With fewer, get(1) throws and
                    // handling ends before the chat branch.
                    if (MusicUtils.musicPlayerPackages.contains(pkgName)) {
                        currentTrack = metaData;
                        Intent metaIntent = new Intent("com.valrator.lockscreen.locker.metachanged");
                        metaIntent.setPackage(getPackageName());
                        metaIntent.putExtra("artist", currentTrack.get(0));
                        metaIntent.putExtra("track", currentTrack.get(1));
                        sendBroadcast(metaIntent);
                    }

                    // Non-chat apps, music players included, take the else branch and use the
                    // event's own text instead of the extracted metadata.
                    if (LockerUtils.chatPackages.contains(pkgName)) {
                        Intent chatIntent = new Intent("ACTION_SHOW_APP_MESSAGE");
                        chatIntent.setPackage(getPackageName());
                        chatIntent.putExtra("EXTRA_PKGNAME", pkgName);
                        chatIntent.putExtra("EXTRA_TITLE", metaData.get(0));
                        chatIntent.putExtra("EXTRA_CONTENT_TEXT", metaData.get(1));
                        // Prefers the bitmap LockerUtils extracts, and falls back to the
                        // notification's largeIcon.
                        if (LockerUtils.extractNotificationBitmap(notification) != null) {
                            chatIntent.putExtra("EXTRA_ICON_BITMAP", LockerUtils.extractNotificationBitmap(notification));
                        } else {
                            chatIntent.putExtra("EXTRA_ICON_BITMAP", notification.largeIcon);
                        }
                        sendBroadcast(chatIntent);

                    } else {
                        List<CharSequence> tmp = event.getText();
                        if (tmp.size() > 0) {
                            String message = tmp.get(0).toString();
                            Intent intent = new Intent("ACTION_SHOW_APP_MESSAGE");
                            intent.setPackage(getPackageName());
                            intent.putExtra("EXTRA_PKGNAME", pkgName);
                            intent.putExtra("EXTRA_CONTENT_TEXT", message);

                            // Only a non-empty first text is broadcast.
                            if (!TextUtils.isEmpty(message)) {
                                sendBroadcast(intent);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onServiceConnected() {
        AccessibilityServiceInfo config = new AccessibilityServiceInfo();
        // Only notification-state events are delivered. notificationTimeout sets a minimum gap of
        // 100 ms between events of this type.
        config.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        config.notificationTimeout = 100;
        config.feedbackType = 64;
        setServiceInfo(config);
    }

}
