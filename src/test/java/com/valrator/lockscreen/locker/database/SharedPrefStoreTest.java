package com.valrator.lockscreen.locker.database;

import com.valrator.lockscreen.locker.testing.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SharedPrefStore and LockerSettings are process-wide singletons over one database, so their
 * jobs are checked in this one test.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefStoreTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void settingsAreStoredAndReadUnderTheirKeys() {
        BasedPrefs basedPrefs = new BasedPrefs(RuntimeEnvironment.getApplication());
        basedPrefs.putInt("UNLOCK_STYLE", 2);
        basedPrefs.putInt("UNLOCK_PASSWORD_STYLE_PAST", 1);
        basedPrefs.putInt("MYNAME_FONT", 3);
        basedPrefs.putBoolean("TIME_PASSCODE", true);
        basedPrefs.putInt("GRIDSTYLE_SHAPE", 5);

        SharedPrefStore store = SharedPrefStore.getInstance(RuntimeEnvironment.getApplication());
        // Defaults before anything is stored; the first-run copy has not run yet.
        assertEquals(4, store.getInt("UNLOCK_PASSWORD_DIGIT"));
        assertTrue(store.getBoolean("FIRST_SAVE_DATA"));

        // LockerSettings runs the one-time copy of the old preferences into the database.
        LockerSettings settings = LockerSettings.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(2, settings.unlockStyle);
        assertEquals(1, settings.unlockPasswordStyle);
        assertEquals(3, settings.myNameFont);
        assertTrue(settings.timePasscode);
        assertEquals(5, settings.gridStyleShape);
        assertFalse(store.getBoolean("FIRST_SAVE_DATA"));

        store.putInt("UNLOCK_STYLE", 4);
        store.putInt("UNLOCK_STYLE", 11);
        store.putBoolean("APPLOCK_START", true);
        store.putString("LATEST_WALLPAPER_CATEGORY", "Love");
        assertEquals(11, store.getInt("UNLOCK_STYLE"));
        assertTrue(store.getBoolean("APPLOCK_START"));
        assertEquals("Love", store.getString("LATEST_WALLPAPER_CATEGORY"));

        // The copy runs once: later changes of the old preferences are not copied again.
        basedPrefs.putInt("UNLOCK_STYLE", 1);
        store.initDefaults();
        assertEquals(11, store.getInt("UNLOCK_STYLE"));
    }
}
