/*
 * Restarts the lock services after ACTION_PACKAGE_REPLACED. LockScreenService always starts, and
 * ApplockService starts only when APPLOCK_START is stored as true in SharedPrefStore.
 */
package com.valrator.lockscreen.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrator.lockscreen.locker.service.ApplockService;
import com.valrator.lockscreen.locker.service.LockScreenService;
import com.valrator.lockscreen.locker.database.SharedPrefStore;

public class PackageReplacedReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if(Intent.ACTION_PACKAGE_REPLACED.equals(action)){
			Intent serviceIntent = new Intent(ctx.getApplicationContext(), LockScreenService.class);
			// Unlike the boot path, this start carries no reboot extra.
			ctx.getApplicationContext().startService(serviceIntent);
			if(SharedPrefStore.getInstance(ctx.getApplicationContext()).getBoolean("APPLOCK_START")){
				Intent appServiceIntent = new Intent(ctx.getApplicationContext(), ApplockService.class);
				ctx.getApplicationContext().startService(appServiceIntent);
			}
		}
	}

}
