package com.valrator.lockscreen.locker.utils;

/**
 * Logging hooks; all output is disabled.
 */
public final class DebugLog {

    /**
     * Callers still build their message strings; the calls have no other effect.
     */
    public static void logInfo(String tag, String msg) {
    }

    public static void logWarning(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }
}
