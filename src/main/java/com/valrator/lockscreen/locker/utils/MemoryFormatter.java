package com.valrator.lockscreen.locker.utils;

import java.util.Locale;

/**
 * Memory sizes in megabytes as the clean-result overlay shows them.
 */
public class MemoryFormatter {

    /**
     * The final figure, with one decimal: 12.5 gives "12.5MB".
     */
    public static String formatResult(float megabytes) {
        return String.format(Locale.US, "%.1fMB", megabytes);
    }

    /**
     * The figure while counting up, whole megabytes: 12.5 gives "12MB".
     */
    public static String formatProgress(float megabytes) {
        return (int) megabytes + "MB";
    }
}
