package com.valrator.lockscreen.locker;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.pingstart.adsdk.model.NativeAd;
import com.talvivia.android.mediation.sdk.ads.banner.BannerAd;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperItem;
import com.valrator.lockscreen.locker.lockscreen.news.HotWordInfo;
import com.valrator.lockscreen.locker.lockscreen.news.NewsInfo;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherInfo;
import com.valrator.lockscreen.locker.theme.preview.ThemePreviewLoader;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the process-wide instance and the state that screens, views and services
 * share through static fields.
 */
public class LockerApplication extends Application {

    private static LockerApplication instance;

    /** Posts to the main thread; bitmap work and the UI updates that follow it go through it. */
    public static Handler sBitmapHandler;
    /** Runs database and list work on a background thread. */
    public static Handler sHandler;

    public static HotWordInfo sNewsManager;
    public static SparseArray<NewsInfo> sNewsCards = new SparseArray<>();
    public static String sCurrentTag;
    /** The last weather fetched by WeatherUpdateService; null until one arrives. */
    public static WeatherInfo sWeatherManager;
    /** The online wallpapers the preview screen pages through, filled by the grid it opens from. */
    public static List<WallpaperItem> sWallpaperItems = new ArrayList<>();
    /** Latest wallpapers the lock screen shuffles through, and the index of the next one. */
    public static List<WallpaperItem> sPendingWallpapers;
    public static int sRequestCode;
    /** Native ads shown in the app grid; the ad stand-ins deliver none. */
    public static List<NativeAd> sAdList = new ArrayList<>();
    /** Ad loader of the clean-result window, which shows its close button only when one is set. */
    public static BannerAd sStatManager = new BannerAd();

    private ThemePreviewLoader themeStore;

    public static LockerApplication getInstance() {
        return instance;
    }

    /** Preview images of installed theme packages, cached for the whole process. */
    public synchronized ThemePreviewLoader getThemeStore() {
        if (themeStore == null) {
            themeStore = new ThemePreviewLoader();
        }
        return themeStore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sBitmapHandler = new Handler(Looper.getMainLooper());
        HandlerThread worker = new HandlerThread("locker-worker");
        worker.start();
        sHandler = new Handler(worker.getLooper());
        // The lock engine runs from the app's start; it shows the lock only once it is switched on.
        LockerUtils.activateLocker(this);
    }
}
