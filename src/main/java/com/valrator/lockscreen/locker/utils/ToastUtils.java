/*
 * Shows short or long toasts from text or a string resource, throttled globally. A toast appears
 * only when enabled is true and more than 3 s have passed since the last one shown. The text and
 * resource variants share one timestamp, so they throttle each other.
 */
package com.valrator.lockscreen.locker.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Public switch. Setting it false silently drops every toast request.
     */
    public static boolean enabled = true;
    /**
     * Updated only when a toast is actually shown, so dropped requests do not extend the quiet
     * period.
     */
    private static long lastToastTime = 0L;

    /**
     * Despite its name, resId here is the message text itself.
     */
    public static void showToast(Context context, CharSequence resId) {
        showToastInternal(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resRes) {
        showToastResInternal(context, resRes, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, CharSequence resId) {
        showToastInternal(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resRes) {
        showToastResInternal(context, resRes, Toast.LENGTH_LONG);
    }

    private static void showToastInternal(Context context, CharSequence message, int duration) {
        long now = System.currentTimeMillis();
        // The comparison is strict: after a toast at time 0, a call at 3000 ms is dropped and one
        // at 3001 ms is shown.
        if (enabled && (now - lastToastTime > 3000)) {
            lastToastTime = now;
            Toast.makeText(context, message, duration).show();
        }
    }

    private static void showToastResInternal(Context context, int messageId, int duration) {
        long now = System.currentTimeMillis();
        if (enabled && (now - lastToastTime > 3000)) {
            lastToastTime = now;
            Toast.makeText(context, messageId, duration).show();
        }
    }
}
