package com.talvivia.android.libs.activateservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the group and apps update actions that AlarmActivateScheduler sends. The code names no
 * server for the group and notice configs (UpdateGroup, UpdateConfig), so an update finds nothing
 * to read: each start is handled by stopping again, and AppNotifier posts nothing.
 */
public class ActivateService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
