/*
 * Tells observers when an app is installed or removed, passing a single Boolean: true for
 * ACTION_PACKAGE_ADDED and false otherwise. A lazily created singleton holds one receiver. That
 * receiver is registered when the observer count becomes positive and unregistered when it drops
 * to zero, so broadcasts arrive only while someone is observing. The package name is not passed
 * on.
 */
package com.valrator.lockscreen.locker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;
import java.util.Observer;

public class PackageChangeNotifier extends Observable{

	private static PackageChangeNotifier instance;
	private Context context;
	
	public static PackageChangeNotifier getInstance(Context context) {
		if(instance == null)
			instance = new PackageChangeNotifier(context);
		return instance;
	}

	private PackageChangeReceiver receiver;
	
	private PackageChangeNotifier(Context context) {
		receiver = new PackageChangeReceiver();
		this.context = context.getApplicationContext();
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
	
	private class PackageChangeReceiver extends BroadcastReceiver {
		private boolean registered = false;
		
		public boolean isRegistered() {
			return registered;
		}
		
		public void unregister(Context context) {
			if(context != null) {
				context.unregisterReceiver(PackageChangeReceiver.this);
				registered = false;
			}
		}

		public void register(Context context) {
			if(context != null) {
				IntentFilter 	intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
				intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
				// Package broadcasts carry a "package:" data URI, so a filter that lists only
				// actions would not match them.
				intentFilter.addDataScheme("package");
				

				// Asks to be delivered ahead of lower-priority receivers for the same broadcast.
				intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

				context.registerReceiver(this, intentFilter);
				registered = true;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		    setChanged();
		    // Any action other than ACTION_PACKAGE_ADDED gives false. On Android, an app update
		    // sends a removal and then an add, so observers see false followed by true.
		    boolean isInstall = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
			notifyObservers(isInstall);
		}		
	}
}
