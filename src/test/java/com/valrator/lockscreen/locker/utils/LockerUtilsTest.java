package com.valrator.lockscreen.locker.utils;

import com.valrator.lockscreen.locker.testing.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.format.DateFormat;

import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.image.ImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LockerUtilsTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    /**
     * Any service: the timers schedule TimerNotificationService through this helper.
     */
    public static class TimerService extends IntentService {
        public TimerService() {
            super("timer");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
        }
    }

    @Test
    public void pathGettersMatchTheFilesTheWritersCreate() {
        Context context = RuntimeEnvironment.getApplication();
        // Editors and the crop screen save under getDataPath with these names.
        assertEquals(LockerUtils.getDataPath(context, "myphoto.jpg"), LockerUtils.getMyPhotoPath(context));
        assertEquals(LockerUtils.getDataPath(context, "myphoto_mask.jpg"), LockerUtils.getMyPhotoMaskPath(context));
        assertEquals(LockerUtils.getDataPath(context, "puzzle.jpg"), LockerUtils.getPuzzlePath(context));
        assertEquals(LockerUtils.getDataPath(context, "pnin_3.jpg"), LockerUtils.getPnInPath(context, "3"));
        assertEquals(LockerUtils.getDataPath(context, "pnin_mask_3.jpg"), LockerUtils.getPnInMaskPath(context, "3"));
        assertEquals(LockerUtils.getDataPath(context, "ppin_mask_1.jpg"), LockerUtils.getPpInMaskPath(context, "1"));
        assertEquals(LockerUtils.getDataPath(context, "lnin_mask_1.jpg"), LockerUtils.getLnInMaskPath(context, "1"));
        assertEquals(LockerUtils.getDataPath(context, "cnin_mask_1.jpg"), LockerUtils.getCnInMaskPath(context, "1"));
        // The download manager writes to the downloads folder of the app's external files.
        File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(new File(downloads, "mainscreentheme/style.zip").getPath(),
                LockerUtils.getLockStyleFilePath(context, "http://host/a/style.zip"));
        assertEquals(new File(downloads, "pattern.zip").getPath(),
                LockerUtils.getDownloadedFilePath(context, "http://host/b/pattern.zip"));
        assertTrue(LockerUtils.getLockStyleDir(context).endsWith(File.separator));
        assertTrue(new File(LockerUtils.getExternalDownloadDir(context)).isDirectory());
    }

    @Test
    public void copiedWallpaperBecomesTheBackgroundFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "background_1.jpg");
        FileOutputStream out = new FileOutputStream(source);
        out.write("picture".getBytes("UTF-8"));
        out.close();

        LockerUtils.copyWallpaperToAppDir(source.getPath());

        assertEquals("picture", FileCopyUtils.readFile(LockerUtils.getBackgroundPath(context)));
    }

    @Test
    public void backgroundBlurFollowsTheBlurLevelAndIsDroppedOnRecycle() {
        Application context = RuntimeEnvironment.getApplication();
        ImageCache cache = ImageCache.getInstance(context);
        Bitmap wallpaper = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.BLUE);

        LockerUtils.applyBackgroundBlur(context, wallpaper);
        assertNull(cache.get("KEY_WALLPAPER_BG_BLUR"));
        assertNotNull(cache.get("KEY_WALLPAPER_BLUR"));

        new BasedPrefs(context).putInt("BACKGROUND_BLUR_PROGRESS", 30);
        LockerUtils.applyBackgroundBlur(context, wallpaper);
        assertNotNull(cache.get("KEY_WALLPAPER_BG_BLUR"));
        assertFalse(wallpaper.isRecycled());

        Bitmap blur = cache.get("KEY_WALLPAPER_BLUR");
        LockerUtils.recycleAllWallpaperBitmaps(context);
        assertTrue(blur.isRecycled());
        assertNull(cache.get("KEY_WALLPAPER_BLUR"));
        assertNull(cache.get("KEY_WALLPAPER_BG_BLUR"));
    }

    @Test
    public void serviceAlarmStartsTheServiceAtItsTimeUntilCancelled() {
        Application context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Intent intent = new Intent(context, TimerService.class);
        intent.putExtra("PLUGIN_TIMER_DATA", "timer 7");
        long at = System.currentTimeMillis() + 60000L;

        LockerUtils.scheduleServiceAlarm(context, intent, 7, at);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at, alarm.getTriggerAtMs());
        Intent started = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
        assertEquals("timer 7", started.getStringExtra("PLUGIN_TIMER_DATA"));
        assertTrue(shadowOf(alarm.operation).isServiceIntent());

        LockerUtils.cancelServiceAlarm(context, new Intent(context, TimerService.class), 7);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void timePasscodeIsTheClockAsShown() {
        Context context = RuntimeEnvironment.getApplication();
        String format = DateFormat.is24HourFormat(context) ? "HHmm" : "hhmm";
        String now = DateFormat.format(format, System.currentTimeMillis()).toString();

        assertTrue(LockerUtils.isTimeMatching(context, now));
        assertFalse(LockerUtils.isTimeMatching(context, "99" + now.substring(2)));
    }

    @Test
    public void screenMetricsAreSavedForTheViews() {
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());

        ScreenSize size = ScreenSize.getInstance();
        assertTrue(size.width > 0 && size.height > size.width);
        assertTrue(size.density > 0);
    }

    @Test
    public void unlockTargetsOpenTheAppsPagesAndSettings() {
        Application context = RuntimeEnvironment.getApplication();

        LockerUtils.handleAction(context, "PACKAGE_CHECK_MORE_WALLPAPER", "");
        Intent page = shadowOf(context).getNextStartedActivity();
        assertEquals(1, page.getIntExtra("EXTRA_NOTIFICATION", 0));
        assertEquals("com.valrator.lockscreen.locker.activity.SplashActivity",
                context.getPackageManager().resolveActivity(page, 0).activityInfo.name);

        LockerUtils.handleAction(context, "android.settings.WIFI_SETTINGS", "");
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(context).getNextStartedActivity().getAction());

        LockerUtils.handleAction(context, "set.message", "");
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(context).getNextStartedActivity().getAction());

        LockerUtils.handleAction(context, "EXTRA_ADS_URL", "");
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
