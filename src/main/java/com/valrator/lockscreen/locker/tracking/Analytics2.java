package com.valrator.lockscreen.locker.tracking;

import android.content.Context;

import com.valrator.lockscreen.locker.utils.DebugLog;

import java.util.Map;

/**
 * Usage events. There is no analytics service behind it here: events only go to DebugLog, so
 * nothing is recorded remotely.
 */
public class Analytics2 {

    private static final String TAG = "Analytics2";

    public static void logEvent(Context context, String event, String key, String value) {
        DebugLog.logInfo(TAG, event + " " + key + "=" + value);
    }

    public static void logEvent(Context context, String event, Map<String, Object> params) {
        DebugLog.logInfo(TAG, event + " " + params);
    }
}
