/*
 * Turns a timer record passed as a serialized extra into a system notification that opens the
 * timer screen, then broadcasts ACTION_PLUGIN_TIMER_NOTIFY. Each intent is handled on the
 * IntentService worker thread. Remind mode 0 makes the notification ongoing. Mode 1 adds ticker
 * text only below API 18.
 */
package com.valrator.lockscreen.locker.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.timer.TimerActivity;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;
import com.valrator.lockscreen.locker.utils.LockerUtils;

public class TimerNotificationService extends IntentService {

	private TimerData timerData;

	public TimerNotificationService() {
		super("TimerNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			timerData = (TimerData) intent
					.getSerializableExtra("PLUGIN_TIMER_DATA");

			if (timerData != null) {
				// 设置通知点击事件
				Intent resultIntent = new Intent(this, TimerActivity.class);
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// 定制通知栏
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						TimerNotificationService.this);
				builder.setWhen(System.currentTimeMillis());
				builder.setContentTitle(getString(R.string.app_name));
				builder.setContentText(timerData.content);
				builder.setAutoCancel(true);
				builder.setSmallIcon(R.drawable.music_logo);
				// 1 is Notification.DEFAULT_SOUND, so only the default sound is applied.
				builder.setDefaults(1);

				// The timer id is the request code, so each timer gets its own PendingIntent, and
				// FLAG_UPDATE_CURRENT refreshes that one if it already exists.
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						timerData.id, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);

				Notification notification = builder.build();

				// Any other remind mode leaves the notification as built.
				switch (timerData.remindMode) {
				case 0:
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					break;
				case 1:
					if (!LockerUtils.isApi18OrAbove()) {
						notification.tickerText = timerData.content;
					}
					break;
				}

				// Using the timer id as the notification id replaces an earlier notification from
				// the same timer instead of adding a second one.
				notificationManager.notify(timerData.id, notification);

				sendBroadcast(new Intent("ACTION_PLUGIN_TIMER_NOTIFY"));
			}
		}
	}
}
