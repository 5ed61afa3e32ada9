package com.valrator.lockscreen.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicDatabase;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.SystemUtils;
import com.valrator.lockscreen.locker.utils.image.ImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Context context;

    @Before
    public void setUp() {
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private SplashActivity start(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private Intent launcherIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Test
    public void firstStartSetsUpTheAppAndOpensTheMainScreenAfterTwoSeconds() throws Exception {
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, "Long song");
        song.put(MediaStore.Audio.Media.DURATION, 200 * 1000);
        song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);

        SplashActivity splash = start(launcherIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("EXTRA_NOTIFICATION", -1));
        assertTrue(splash.isFinishing());
        assertTrue(new File(LockerUtils.getPtNormalPath(context)).exists());
        assertTrue(new File(LockerUtils.getPtPressedPath(context)).exists());
        assertTrue(new File(LockerUtils.getPtInNormalPath(context)).exists());
        BasedPrefs prefs = new BasedPrefs(context);
        assertFalse(prefs.getBoolean("FIRST_INSTALL", true));
        assertEquals(SystemUtils.getVersionCode(context), prefs.getInt("VERSION_CODE", -2));
        // The songs are scanned on a thread of their own.
        ArrayList<Long> songs = new ArrayList<>();
        for (int i = 0; i < 100 && songs.isEmpty(); i++) {
            Thread.sleep(50);
            MusicDatabase.getInstance(context).loadMusicIds(songs);
        }
        assertEquals(1, songs.size());
    }

    @Test
    public void laterStartMakesTheDefaultWallpaperAndItsBlur() {
        start(launcherIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(new File(LockerUtils.getBackgroundPath(context)).exists());

        start(launcherIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertTrue(new File(LockerUtils.getBackgroundPath(context)).exists());
        assertNotNull(ImageCache.getInstance(context).get("KEY_WALLPAPER_BLUR"));
        assertEquals("file:///android_asset/wallpaper/default_wallpaper3.jpg",
                new BasedPrefs(context).getString("DEFAULT_WALLPAPER_PREF", ""));
    }

    /** A theme plugin app starts the splash naming its drawables; here the app's own package plays it. */
    @Test
    public void themePluginStartTakesOverItsWallpaperAndLock() {
        Intent intent = new Intent().setClassName(context, SplashActivity.class.getName());
        intent.putExtra("EXTRA_INTENT_FROM", "theme");
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("BACKGROUND_BITMAP_PATH", "ptnormal");
        intent.putExtra("UNLOCK_STYLE", 2);
        intent.putExtra("CALENDAR_COLOR", 0xff112233);
        intent.putExtra("DIGIT_COLOR", 0xff445566);
        intent.putExtra("DIGIT_SHAPE_RESID", 1003);

        SplashActivity splash = start(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        LockerSettings settings = LockerSettings.getInstance(context);
        assertTrue(settings.customBackgroundEnabled);
        assertEquals("ptnormal", settings.customBackgroundPath);
        assertEquals(2, settings.unlockStyle);
        assertEquals(1, settings.unlockPasswordStyle);
        assertEquals(0xff112233, settings.calendarColor);
        assertEquals(0xff445566, settings.digitColor);
        assertEquals(1003, settings.digitShapeResId);
        assertTrue(new File(LockerUtils.getBackgroundPath(context)).exists());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The tools notification opens the app on its page (1: wallpapers, with the update flag);
     * a later start from the launcher opens the first page again.
     */
    @Test
    public void notificationStartOpensItsPageOnce() {
        Intent fromNotification = new Intent("SOLO_LOCKER_EXTRA_STATUSBAR").setPackage(context.getPackageName());
        fromNotification.putExtra("EXTRA_NOTIFICATION_FROM", "EXTRA_NOTIFICATION_FROM");
        fromNotification.putExtra("EXTRA_NOTIFICATION", 1);
        Intent resolved = new Intent(fromNotification).setComponent(
                fromNotification.resolveActivity(context.getPackageManager()));
        SplashActivity splash = start(resolved);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(1, main.getIntExtra("EXTRA_NOTIFICATION", 0));
        assertTrue(main.getBooleanExtra("EXTRA_NEED_UPDATE", false));
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(1, ((ViewPager) mainActivity.findViewById(R.id.pager)).getCurrentItem());

        splash = start(launcherIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main = shadowOf(splash).getNextStartedActivity();
        assertEquals(0, main.getIntExtra("EXTRA_NOTIFICATION", -1));
        assertFalse(main.hasExtra("EXTRA_NEED_UPDATE"));
    }
}
