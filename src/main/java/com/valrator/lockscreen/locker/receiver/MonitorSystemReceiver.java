/*
 * Restarts the lock services after a reboot, but only once a shutdown has been recorded. On
 * ACTION_SHUTDOWN it sets the SHUT_DOWN preference. On boot, if that flag is set, it starts
 * LockScreenService with a reboot marker, and also starts ApplockService when APPLOCK_START is
 * stored as true.
 */
package com.valrator.lockscreen.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.service.ApplockService;
import com.valrator.lockscreen.locker.service.LockScreenService;
import com.valrator.lockscreen.locker.database.SharedPrefStore;

public class MonitorSystemReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context ctx, Intent intent) {
		AppPrefs appPrefs = new AppPrefs(ctx);
		String action = intent.getAction();
		if(Intent.ACTION_BOOT_COMPLETED.equals(action)){
			// This receiver never clears SHUT_DOWN, so once a shutdown has been recorded, every
			// later boot starts the services.
			if(appPrefs.getBoolean("SHUT_DOWN", false)){
				Intent serviceIntent = new Intent(ctx.getApplicationContext(), LockScreenService.class);
				// Marks this start as coming from boot; the extra's value repeats its key.
				serviceIntent.putExtra("ACTION_REBOOT_LOCK", "ACTION_REBOOT_LOCK");
				ctx.getApplicationContext().startService(serviceIntent);
				if(SharedPrefStore.getInstance(ctx.getApplicationContext()).getBoolean("APPLOCK_START")){
					Intent appServiceIntent = new Intent(ctx.getApplicationContext(), ApplockService.class);
					ctx.getApplicationContext().startService(appServiceIntent);
				}
			}
		}else if(Intent.ACTION_SHUTDOWN.equals(action)){
			// Sets the flag that the boot branch above checks.
			appPrefs.putBoolean("SHUT_DOWN", true);
		}
	}

}
