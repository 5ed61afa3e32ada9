package com.valrator.lockscreen.locker.ztui.lockscreen;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.prefs.AppPrefs;

/**
 * The lock pages' switches kept in the app preferences (SHOW_APP_NOTICE, HIDE_STATUS_BAR), read
 * and written where no preferences object is at hand.
 */
class NotifyPrefs {

    static boolean getBoolean(String key, boolean defValue) {
        return new AppPrefs(LockerApplication.getInstance()).getBoolean(key, defValue);
    }

    static void putBoolean(String key, boolean value) {
        new AppPrefs(LockerApplication.getInstance()).putBoolean(key, value);
    }
}
