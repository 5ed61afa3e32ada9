package com.analytics.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's screen tracking (an outside analytics service, not rebuilt
 * here): tracked screens go to the log instead of a collector.
 */
public class AnalyticsUtils {
    private static final String TAG = "AnalyticsUtils";

    public static void trackAction(Context context) {
        Log.d(TAG, "show " + context.getClass().getSimpleName());
    }

    public static void trackActionOnPause(Context context) {
        Log.d(TAG, "hide " + context.getClass().getSimpleName());
    }
}
