/*
 * Stamps and checks a two-hour cache window using the CACHE_LAST_TIME preference. With no stamp
 * the value reads as 0, so the cache counts as expired.
 */
package com.talvivia.android.mediation.sdk.common.util;

/**
 * manage cache life span
 */
public class CacheTimeUtils {

    public static void markCacheTime(PreferenceHelper prefs) {
        prefs.putLong("CACHE_LAST_TIME", System.currentTimeMillis());
    }

    public static boolean isCacheExpired(PreferenceHelper prefs) {
        long lastCacheTime = prefs.getLong("CACHE_LAST_TIME", 0);

        long cacheSpan = 1000L * 60L * 60L * 2L; // 2h

        return System.currentTimeMillis() > (lastCacheTime + cacheSpan);
    }
}
