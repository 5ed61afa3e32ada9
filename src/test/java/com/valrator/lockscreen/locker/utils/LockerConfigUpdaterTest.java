package com.valrator.lockscreen.locker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.valrator.lockscreen.locker.lockscreen.LockScreenCallback;
import com.valrator.lockscreen.locker.lockscreen.LockScreenConfig;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.service.LockScreenService;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class LockerConfigUpdaterTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppPrefs appPrefs = new AppPrefs(context);
    private final BasedPrefs configPrefs = new BasedPrefs(context);

    @Before
    public void freshProcess() {
        Singletons.reset();
        LockScreenConfig.messages.clear();
    }

    /** The lock service's first four-hourly configuration alarm going off. */
    private void configurationAlarm() throws Exception {
        Robolectric.buildService(LockScreenService.class, shadowOf(context).getNextStartedService()).create();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (operation != null && "ACTION_UODATE_CONFIGURATION".equals(shadowOf(operation).getSavedIntent().getAction())) {
                assertEquals(4 * 60 * 60 * 1000L, alarm.getIntervalMs());
                operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no configuration alarm");
    }

    private List<String> announced() {
        List<String> targets = new ArrayList<>();
        for (LockScreenCallback message : LockScreenConfig.messages) {
            targets.add(message.getPackageName());
        }
        return targets;
    }

    @Test
    public void theConfigurationIsSavedAndNewWallpapersAndStylesAreAnnounced() throws Exception {
        appPrefs.putString("LATEST_WALLPAPER_URL_ONE", "http://wallpapers.example/files/wallpapers/old.jpg_320x480.jpg");
        appPrefs.putString("LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_ONE", "http://api.lockthemes.example/files/themes/old/preview.jpg");

        configurationAlarm();
        server.waitFor(() -> announced().size() == 2);

        assertEquals("http://api.searchhost.example/search?q=%s", configPrefs.getString("search_url", ""));
        assertEquals(12, configPrefs.getInt("update_notice", 0));
        assertTrue(appPrefs.getString("LATEST_WALLPAPER_URL_ONE", "").endsWith("/wallpapers/rose.jpg_320x480.jpg"));
        assertTrue(appPrefs.getString("LATEST_WALLPAPER_URL_THREE", "").endsWith("/wallpapers/fox.jpg_320x480.jpg"));
        assertTrue(appPrefs.getString("LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_ONE", "").endsWith("/themes/aurora/preview.jpg"));
        assertTrue(appPrefs.getString("LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_THREE", "").endsWith("/themes/tide/preview.jpg"));
        assertTrue(announced().contains("PACKAGE_CHECK_MORE_WALLPAPER"));
        assertTrue(announced().contains("PACKAGE_CHECK_MORE_MAIN_SCREEN_STYLE"));
    }

    @Test
    public void aCampaignWithoutStyleNoticeSkipsTheStylesAndAFirstListIsNotAnnounced() throws Exception {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");

        configurationAlarm();
        server.waitFor(() -> !appPrefs.getString("LATEST_WALLPAPER_URL_THREE", "").isEmpty());

        assertEquals(7, configPrefs.getInt("update_notice", 0));
        assertTrue(appPrefs.getString("LATEST_WALLPAPER_URL_ONE", "").endsWith("/wallpapers/rose.jpg_320x480.jpg"));
        assertEquals("", appPrefs.getString("LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_ONE", ""));
        assertTrue(server.received("/contents/lockmtr").isEmpty());
        // Other cards (the update notice) may come and go; no wallpaper or style news is among them.
        assertFalse(announced().contains("PACKAGE_CHECK_MORE_WALLPAPER"));
        assertFalse(announced().contains("PACKAGE_CHECK_MORE_MAIN_SCREEN_STYLE"));
    }
}
