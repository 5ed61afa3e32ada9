/*
 * Turns system screen-on and screen-off broadcasts into Boolean notifications for observers. It
 * also stores the latest value in the static screenOn field and rebroadcasts it as a
 * "custome_scrren_on_off" intent, which BatteryMonitor listens for. Its receiver is registered
 * only while at least one observer exists, so screenOn and the rebroadcast update only during that
 * time.
 */
package com.valrator.lockscreen.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;
import java.util.Observer;

public class ScreenStateMonitor extends Observable {
	private static final Object LOCK = new Object();

	private static ScreenStateMonitor instance;

	/**
	 * Starts as true and can be read without an instance; it changes only when this monitor's
	 * receiver gets a broadcast.
	 */
	public static boolean screenOn = true;
	
	public static ScreenStateMonitor getInstance(Context context) {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new ScreenStateMonitor(context);
			}
			return instance;
		}
	}

	private Context context;
	private ScreenReceiver receiver;
	/**
	 * A single Intent is reused, and each broadcast overwrites its extra.
	 */
	private Intent screenIntent;

	private ScreenStateMonitor(Context context) {
		receiver = new ScreenReceiver();
		this.context = context.getApplicationContext();
		screenIntent = new Intent("custome_scrren_on_off");
	}

	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);

		if (countObservers() > 0) {
			if (!receiver.isRegistered()) {
				receiver.register(context);
			}
		}
	}

	@Override
	public synchronized void deleteObserver(Observer observer) {
		super.deleteObserver(observer);

		if (countObservers() == 0) {
			if (receiver.isRegistered()) {
				receiver.unregister(context);
			}
		}
	}

	class ScreenReceiver extends BroadcastReceiver {
		private boolean registered = false;

		public boolean isRegistered() {
			return registered;
		}

		public void unregister(Context context) {
			if (context != null) {
				context.unregisterReceiver(this);
				registered = false;
			}
		}

		public void register(Context context) {
			if (context != null) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_SCREEN_ON);
				// Android delivers screen on/off broadcasts only to receivers registered in code,
				// as here, not to ones declared in the manifest.
				intentFilter.addAction(Intent.ACTION_SCREEN_OFF);


				intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

				context.registerReceiver(this, intentFilter);
				registered = true;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			setChanged();
			// Any action other than ACTION_SCREEN_ON counts as the screen being off.
			screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
			notifyObservers(screenOn);
			screenIntent.putExtra("custome_scrren_on_off", screenOn);
	        // The rebroadcast is asynchronous, and BatteryMonitor receives it only while it has
	        // observers of its own.
	        ScreenStateMonitor.this.context.sendBroadcast(screenIntent);
		}
	}
}
