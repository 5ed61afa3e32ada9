/*
 * Lazily creates one process-wide scheduler, always an AlarmActivateScheduler, and declares the
 * operations callers use: check activation, then schedule group or app updates. Subclasses can use
 * hasOtherService to test whether a service for an action resolves to a package other than this
 * app.
 */
package com.talvivia.android.libs.activateservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public abstract class ActivateScheduler {
  private static final Object lock = new Object();
  private static ActivateScheduler instance;

  public static ActivateScheduler getInstance() {
    // Holding the lock across the null check and the assignment gives concurrent first callers the
    // same instance.
    synchronized (lock) {
      if (instance == null) instance = new AlarmActivateScheduler();
      return instance;
    }
  }

  public abstract boolean isActivated(Context context);
  public abstract void scheduleAll(Context context);
  public abstract void scheduleGroupUpdate(Context context);
  public abstract void scheduleAppsUpdate(Context context);

  // True when a service for the action is provided by another package
  protected final boolean hasOtherService(Context context, String action) {
    PackageManager pm = context.getPackageManager();
    Intent intent = new Intent(action);
    List<ResolveInfo> infos = pm.queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER);
    // No matching service at all counts as false.
    if (infos == null || infos.isEmpty()) return false;

    for (ResolveInfo resolveInfo : infos) {
      // Null entries are skipped, and the first match from another package returns true, so
      // services found only in this app give false.
      if (resolveInfo != null && !context.getPackageName().equals(resolveInfo.serviceInfo.packageName)) {
        return true;
      }
    }

    return false;
  }
}
