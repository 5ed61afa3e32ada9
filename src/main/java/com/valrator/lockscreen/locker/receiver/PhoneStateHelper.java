/*
 * Tells observers whether the phone is busy with a call, passing a Boolean: true while a call is
 * ringing or off hook, false when idle. A singleton created under LOCK holds the TelephonyManager
 * and one CallStateListener. Listening starts when the first observer is added and stops, through
 * LISTEN_NONE, when the last one is removed, so the callbacks below run only while the observer
 * count is positive.
 */
package com.valrator.lockscreen.locker.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Observable;
import java.util.Observer;

public class PhoneStateHelper extends Observable{
    static final Object LOCK = new Object();
    
    private static PhoneStateHelper instance;

    public static PhoneStateHelper getInstance(Context ctx) {
        synchronized (LOCK) {
            if(instance == null) {
                instance = new PhoneStateHelper(ctx);
            }
            return instance;
        }
    }
    
    private TelephonyManager telephonyManager;
    private CallStateListener callListener;
    
    private PhoneStateHelper(Context ctx) {
        // Uses the context it is given, not the application context.
        telephonyManager = (TelephonyManager) ctx.getSystemService(
                Context.TELEPHONY_SERVICE);
        callListener = new CallStateListener();
    }

    @Override
    public void addObserver(Observer observer) {
    	super.addObserver(observer);

    	if(countObservers() > 0) {
    		if(!callListener.isListening()) {
    			callListener.startListening(telephonyManager);
    		}
    	}
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
    	super.deleteObserver(observer);

    	if(countObservers() == 0) {
    		if(callListener.isListening()) {
    			callListener.stopListening(telephonyManager);
    		}
    	}
    }
    
    /**
     * Listens to the call state and notifies observers whether a call
     * is ringing or active
     */
    class CallStateListener extends PhoneStateListener {
        private boolean listening = false;
        
        public void startListening(TelephonyManager telephonyManager) {
            // Subscribes only to call-state changes; the listening flag is what lets addObserver
            // avoid subscribing twice.
            telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            listening = true;
        }
        
        public void stopListening(TelephonyManager telephonyManager) {
            // LISTEN_NONE removes every subscription this listener holds.
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            listening = false;
        }
        
        public boolean isListening() {
            return listening;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The flag is set before the switch, so a state value not listed below leaves it set
            // without notifying anyone.
            setChanged();
            
            // Example: an incoming call goes RINGING then OFFHOOK, giving true and true, and
            // hanging up gives IDLE, giving false.
            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                notifyObservers(true);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            	notifyObservers(true);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
            	notifyObservers(false);
                break;
            }
        }
    }
}
