package com.analytics.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the session-analytics SDK (an outside analytics service, not rebuilt here): screen
 * sessions and events go to the log instead of a collector.
 */
public class SessionAgent {
    private static final String TAG = "SessionAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
