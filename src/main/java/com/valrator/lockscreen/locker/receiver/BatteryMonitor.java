/*
 * Keeps one shared battery snapshot, holding plug type, status and level, up to date from system
 * battery broadcasts, and hands it to observers. The receiver is registered when the first
 * observer is added and unregistered when the last one is removed. The same receiver also takes
 * the "custome_scrren_on_off" broadcast that ScreenStateMonitor sends. While the screen is off,
 * battery updates still change the snapshot, but they are neither saved to BatteryPrefs nor sent
 * to observers.
 */
package com.valrator.lockscreen.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valrator.lockscreen.locker.prefs.BatteryPrefs;

import java.util.Observable;
import java.util.Observer;

public class BatteryMonitor extends Observable{
	private static final Object LOCK = new Object();
	
	private static BatteryMonitor instance;
	
	public static BatteryMonitor getInstance(Context context) {
        synchronized(LOCK) {
            if(instance == null) {
            	instance = new BatteryMonitor(context);
            }
            return instance;
        }
	}
	
	private Context context;
	private BatteryReceiver receiver;
	private BatteryPrefs preferences;
	private BatteryState state;
    private boolean screenOn = true;
	
	private BatteryMonitor(Context context) {
		receiver = new BatteryReceiver();
		state = new BatteryState();
		// Keeps the application context, which lives as long as the process, so the singleton does
		// not hold on to the caller's context.
		this.context = context.getApplicationContext();
		this.preferences = BatteryPrefs.getInstance(this.context);
		// Placeholder values that observers see until the first battery broadcast arrives.
		state.plugType = 0;
		state.status = BatteryManager.BATTERY_STATUS_UNKNOWN;
		state.level = 70;
	}
	
	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		
		if(countObservers() > 0) {
			if(!receiver.isRegistered()) {
				receiver.register(context);
			}
		}
	}
	
	@Override
	public synchronized void deleteObserver(Observer observer) {
		super.deleteObserver(observer);
		
		if(countObservers() == 0) {
			if(receiver.isRegistered()) {
				receiver.unregister(context);
			}
		}
	}
	
	private class BatteryReceiver extends BroadcastReceiver {
		private boolean registered = false;

		public boolean isRegistered() {
			return registered;
		}

		public void unregister(Context context) {
			if(context != null) {
				context.unregisterReceiver(BatteryReceiver.this);
				registered = false;
			}
			
		}

		public void register(Context context) {
			if(context != null) {
				IntentFilter	intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				// Lets this receiver learn the screen state from ScreenStateMonitor's rebroadcast.
				intentFilter.addAction("custome_scrren_on_off");
				context.registerReceiver(this, intentFilter);
				registered = true;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
			// The screen broadcast stores its boolean under a key equal to its action name, and a
			// missing extra counts as screen on.
			if("custome_scrren_on_off".equals(action)){
			    screenOn = intent.getBooleanExtra("custome_scrren_on_off", true);
			}else{
			    // If an extra is missing, its default is used: unplugged, unknown status, level
			    // 70.
			    state.plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			    state.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			    state.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 70);
			}
			// Example: with the screen off, a battery broadcast moves the level from 80 to 75 but
			// nothing is sent. When the screen turns on, the screen broadcast makes this check
			// pass, so 75 is saved and sent then.
			if(screenOn){
			    // notifyObservers does nothing unless the changed flag is set first, and it clears
			    // the flag once it has run.
			    setChanged();
			    preferences.putInt("PLUGGED_STATUS", state.plugType);
			    preferences.putInt("BATTERY_LEVEL", state.level);
			    preferences.putInt("BATTERY_STATUS", state.status);
			    // Every observer gets the same mutable BatteryState instance, and the next
			    // broadcast overwrites its fields.
			    notifyObservers(state);
			}
		}
		
	}
	
	public static class BatteryState{
		public int status;
		public int plugType;
		public int level;
		@Override
		public String toString() {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("status:");
			strBuffer.append(status);
			strBuffer.append(", plugType:");
			strBuffer.append(plugType);
			return strBuffer.toString();
		}
	}
	
}
