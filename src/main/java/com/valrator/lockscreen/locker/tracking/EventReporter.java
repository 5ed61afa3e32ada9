package com.valrator.lockscreen.locker.tracking;

import android.content.Context;

import com.valrator.lockscreen.locker.utils.DebugLog;

/**
 * Counts named events. Like Analytics2, it has no service behind it and only writes to
 * DebugLog.
 */
public class EventReporter {

    private static EventReporter instance;

    public static synchronized EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    public void report(String event) {
        DebugLog.logInfo("EventReporter", event);
    }
}
