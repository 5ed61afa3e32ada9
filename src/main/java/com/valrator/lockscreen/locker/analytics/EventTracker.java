package com.valrator.lockscreen.locker.analytics;

import android.content.Context;

import com.valrator.lockscreen.locker.utils.DebugLog;

/**
 * Tracks lock usage events, e.g. the unlock style in use. It has no analytics service behind it
 * and only writes to DebugLog.
 */
public class EventTracker {

    private static EventTracker instance;

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void trackEvent(String event, String key, String value, Object extra) {
        DebugLog.logInfo("EventTracker", event + " " + key + "=" + value);
    }

    /**
     * Event name of an unlock style code (see LockStyleRouter); unknown codes give "Unknown".
     */
    public static String getStyleName(int style) {
        switch (style) {
            case 0:
                return "None";
            case 1:
                return "Pattern";
            case 2:
                return "Number";
            case 3:
                return "DPicture";
            case 4:
                return "PPicture";
            case 5:
                return "LPicture";
            case 8:
                return "CirclePicture";
            case 10:
                return "CustomPattern";
            case 11:
                return "GridPicture";
            case 12:
                return "MixPattern";
            default:
                return "Unknown";
        }
    }
}
