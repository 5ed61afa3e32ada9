/*
 * Runs the locker's overlay lock: it inflates a LockScreen view, adds it to the WindowManager as a
 * full-screen system window, and removes it again on unlock. Screen, phone, battery and package
 * observers feed update(), which decides whether to show or dismiss the lock. App broadcasts land
 * in the inner receivers, which route into the same tryShowLockScreen, dismissLockScreen and
 * unlockWithPackage paths. Delayed work runs through this Handler: numbered messages post setup,
 * update and ad cards, and runnables poll the top activity or the audio mode. Flags such as
 * lockShown, lockerActive, inCall and pendingNotify, plus the shared windowParams, carry state
 * between these paths.
 */
package com.valrator.lockscreen.locker.lockscreen;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pingstart.adsdk.model.NativeAd;
import com.talvivia.android.browserlibrary.BrowserViewHelper;
import com.talvivia.android.mediation.sdk.ads.banner.BannerAd;
import com.talvivia.android.mediation.sdk.ads.banner.BannerCallback;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.DismissActivity;
import com.valrator.lockscreen.locker.activity.SearchActivity;
import com.valrator.lockscreen.locker.activity.plugin.applauncher.cache.AppLauncherDao;
import com.valrator.lockscreen.locker.activity.plugin.applauncher.cache.AppLauncherItem;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicDatabase;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicInfo;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.NotificationDao;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerDao;
import com.valrator.lockscreen.locker.analytics.EventTracker;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherInfo;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.BatteryPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.receiver.BatteryMonitor;
import com.valrator.lockscreen.locker.receiver.PackageChangeNotifier;
import com.valrator.lockscreen.locker.receiver.PhoneStateHelper;
import com.valrator.lockscreen.locker.receiver.ScreenStateMonitor;
import com.valrator.lockscreen.locker.service.LockScreenService;
import com.valrator.lockscreen.locker.service.MusicPlayerService;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.utils.AppListUtils;
import com.valrator.lockscreen.locker.utils.CleanResultWindow;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.DebugLog;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerConfigUpdater;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.MessageUtils;
import com.valrator.lockscreen.locker.utils.MiuiUtils;
import com.valrator.lockscreen.locker.utils.SystemUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.TopActivityUtils;
import com.valrator.lockscreen.locker.utils.VolleyManager;
import com.valrator.lockscreen.locker.utils.image.ImageCache;
import com.valrator.lockscreen.locker.utils.watcher.AudioWatcher;
import com.valrator.lockscreen.locker.utils.watcher.CalculatorWatcher;
import com.valrator.lockscreen.locker.utils.watcher.CameraWatcher;
import com.valrator.lockscreen.locker.utils.watcher.ClockWatcher;
import com.valrator.lockscreen.locker.utils.watcher.GoogleLoginWatcher;
import com.valrator.lockscreen.locker.ztui.lockscreen.LockScreen;
import com.valrator.lockscreen.locker.ztui.lockscreen.ShuffleWallpaperLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Being a Handler built with the no-argument constructor, the single instance binds to the Looper
 * of the thread that first calls getInstance, and every message and posted runnable below runs on
 * that thread. That thread needs a Looper, or the Handler constructor throws.
 */
@SuppressLint("InlinedApi")
public class LockScreenManager extends Handler implements BannerCallback, Observer {

    private Context context;
    private LayoutInflater inflater;
    private WindowManager windowManager;
    private ActivityManager activityManager;
    private PackageManager packageManager;
    private AudioManager audioManager;
    /**
     * Shared message list. Most cards are added both here and on the lock view; reload,
     * updateMessage and the music calls go only through this holder.
     */
    private LockScreenConfig messageListHolder;
    /**
     * Null whenever no lock is shown, because dismissLockScreen drops it, so most view calls below
     * check it first.
     */
    private LockScreen lockScreen;
    private SharedPrefStore dataStore;
    private BasedPrefs lockerPrefs;
    private AppPrefs sharedPrefs;
    private BatteryPrefs cacheStore;
    private ScreenSize screenConfig;
    private PasswordChecker passwordChecker;
    private LockerSettings unlockConfig;
    private SoundPool soundPool;
    /**
     * Created on the first acquireWakeLock call and reused afterwards; each acquire is paired with
     * a release in the same call.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Id returned by soundPool.load in the constructor; playUnlockSound plays it when the
     * UNLOCK_RING setting is "1".
     */
    private int unlockSoundId;
    /**
     * Rebuilt by every configureWindow call, so it holds the parameters of whichever view, lock or
     * browser, was configured last. Code that updates the lock's layout therefore calls
     * configureWindow(lockScreen) first.
     */
    private WindowManager.LayoutParams windowParams;
    private UnlockReceiver unlockReceiver;
    private MusicReceiver musicReceiver;
    private CleanReceiver cleanReceiver;
    private ToolsReceiver toolsReceiver;
    private AppMessageReceiver messageReceiver;
    private AppLauncherDao appLauncherStore;
    private NotificationDao notificationStore;
    private MusicDatabase musicStore;
    private CameraWatcher cameraHandler;
    private AudioWatcher audioHandler;
    private CalculatorWatcher calculatorHandler;
    private String musicTrack;

    private String musicArtist;
    private String updateLink;
    private int updateNoticeDays;
    private long updateNoticeTime;
    private int unlockStyle;
    private int mainScreenStyle;
    private int passwordStyle;

    /**
     * True from a successful addView in tryShowLockScreen until dismissLockScreen removes the
     * view.
     */
    private boolean lockShown;
    /**
     * Cleared when a wallpaper change arrives while the lock is shown; dismissLockScreen then
     * recycles and reloads the wallpaper bitmaps and sets it back to true.
     */
    private boolean wallpaperUpToDate = true;
    private boolean musicPlaying;
    /**
     * Last value pushed by ScreenStateMonitor; false until the first notification arrives.
     */
    private boolean screenOn;
    /**
     * True between the start and end notifications from PhoneStateHelper. While it is set, a
     * screen-off does not show the lock.
     */
    private boolean inCall;
    /**
     * Lets a type 1000002 wallpaper change load the bitmap only once, until a type 1000000 or
     * 1000001 change sets it again.
     */
    private boolean wallpaperDefault = true;
    /**
     * Makes the screen-off ad broadcast fire once per lock session. The first screen-off while
     * shown clears it, and dismissLockScreen sets it again.
     */
    private boolean adRequestPending = true;
    /**
     * Set by AppMessageReceiver when the last app message came from com.android.phone. When it is
     * true, the missed-call card after a call is skipped.
     */
    private boolean isPhoneCall = false;
    /**
     * Set by one ACTION_CAMERA_RETURN_LOCKER broadcast that sees the camera or home app in front.
     * A later broadcast with the camera gone uses it to restore the lock.
     */
    private boolean cameraPending = false;
    private boolean browserShown;
    private boolean shuffleShown;
    /**
     * Set by the first topActivityChecker pass that dismisses the lock, so later passes only poll.
     */
    private boolean activityOpen = false;
    /**
     * Remembers that a call removed a shown lock, so the end of the call can bring it back.
     */
    private boolean pendingNotify;
    /**
     * Keeps at most one topActivityChecker loop running. stopTopActivityCheckAndReset and
     * tryShowLockScreen clear it.
     */
    private boolean topCheckRunning = false;
    /**
     * Set true by tryShowLockScreen once the settings checks pass, even if the lock is already
     * shown; dismissLockScreen sets it false. ToolsReceiver uses it to route notification taps
     * into the lock instead of starting activities.
     */
    private boolean lockerActive;
    /**
     * True when the device has a navigation bar. configureWindow then hides the bars through the
     * view's system UI flags instead of window flags.
     */
    private boolean fullScreenUi = false;

    private int wallpaperType = 1;
    /**
     * Extra argument for LockerUtils.handleAction. It is an Integer from the plugin extra or a
     * String from EXTRA_SECOND_PARAMETER, and it keeps its value until one of them overwrites it.
     */
    private Object unlockParam = "";

    private FrameLayout browserView;
    private ShuffleWallpaperLayout shuffleLayout;

    /**
     * Static so the receivers and handleMessage can reach it; it is created in the constructor and
     * destroyed through message 1000004.
     */
    public static BannerAd adManager;
    /**
     * One card object reused for every ad. getNativeAd therefore returns the ad from the latest
     * load, or null after a placeholder card.
     */
    private LockScreenCallback adMessage = new LockScreenCallback();
    private static LockScreenManager instance;
    /**
     * Static music entry filled by background loads, so readers may see the previous value until a
     * load finishes.
     */
    public static MusicInfo musicInfo;
    private static final Object lock = new Object();
    /**
     * Static list shared with other classes. Each refresh fills and prunes it while holding the
     * list's monitor.
     */
    public static ArrayList<AppLauncherItem> appList = new ArrayList<>();
    /**
     * Packages the user may keep in front without the lock returning; startTopActivityCheck or the
     * camera path fills it.
     */
    private List<String> allowedPackages = new ArrayList<String>();

    // Keeps the lock screen hidden while one of the allowed apps is in front, and shows it again afterwards.
    private Runnable topActivityChecker = new Runnable() {
        @Override
        public void run() {
            DebugLog.logWarning("LockScreenManager", "service is running...");
            String packageName = null;
            ComponentName topActivity = TopActivityUtils.getTopActivity(context, activityManager);
            if (topActivity != null) {
                packageName = topActivity.getPackageName();
                DebugLog.logWarning("LockScreenManager", "===========packageName=======:" + packageName);
            } else {
                DebugLog.logWarning("LockScreenManager", "getTopActivity Error!");
            }
            // A null packageName, when the top activity is unknown, is never in the list, so it
            // counts as leaving. This branch shows the lock and does not repost, which ends the
            // loop. Example: with the camera in front, the else branch runs; after the user goes
            // home, the home package is not allowed and the lock is not shown, so the lock returns
            // and polling stops.
            if (!allowedPackages.contains(packageName) && !lockShown) {
                allowedPackages.clear();
                activityOpen = false;
                tryShowLockScreen();
            } else {
                // The first pass that reaches this branch removes the lock, even when the lock is
                // still shown and the front app is not yet an allowed one. activityOpen keeps
                // later passes from dismissing again.
                if (!activityOpen) {
                    activityOpen = true;
                    dismissLockScreen();
                } else {
                    DebugLog.logWarning("LockScreenManager", "Activity is open!");
                }
                // Polls every 500 ms until the branch above shows the lock or
                // stopTopActivityCheckAndReset removes the callback.
                postDelayed(topActivityChecker, 500L);
            }
        }
    };

    /**
     * Order matters here. Each store is assigned before the call that uses it: appLauncherStore
     * before refreshAppList, and musicStore before restoreMusicPlayer. migrateUnlockStyle runs
     * before migrateMainScreenStyle, because the second reads the UNLOCK_PASSWORD_STYLE value that
     * the first writes.
     */
    private LockScreenManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        inflater = LayoutInflater.from(this.context);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        messageListHolder = LockScreenConfig.getInstance(this.context);
        dataStore = SharedPrefStore.getInstance(this.context);
        lockerPrefs = new BasedPrefs(LockerApplication.getInstance());
        sharedPrefs = new AppPrefs(this.context);
        cacheStore = BatteryPrefs.getInstance(this.context);
        LockerUtils.saveScreenMetrics(this.context);
        screenConfig = ScreenSize.getInstance();
        passwordChecker = new PasswordChecker(this.context);
        unlockConfig = LockerSettings.getInstance(this.context);
        // Holds at most one stream at a time on the ring stream; only the unlock sound is loaded
        // into it.
        soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
        unlockSoundId = soundPool.load(this.context, R.raw.unlocker, 1);
        adManager = new BannerAd();
        appLauncherStore = AppLauncherDao.getInstance(LockerApplication.getInstance());
        notificationStore = NotificationDao.getInstance(LockerApplication.getInstance());
        refreshAppList();
        musicStore = MusicDatabase.getInstance(this.context);
        restoreMusicPlayer();
        migrateUnlockStyle();
        migrateMainScreenStyle();
        // Subscribes to screen, call, battery and package changes; each one arrives through
        // update().
        ScreenStateMonitor.getInstance(this.context).addObserver(this);
        PhoneStateHelper.getInstance(this.context).addObserver(this);
        BatteryMonitor.getInstance(this.context).addObserver(this);
        PackageChangeNotifier.getInstance(this.context).addObserver(this);
        fullScreenUi = LockerUtils.hasNavigationBar(this.context);
        cameraHandler = CameraWatcher.getInstance(this.context);
        audioHandler = AudioWatcher.getInstance(this.context);
        calculatorHandler = CalculatorWatcher.getInstance();
    }

    /**
     * Creates the single instance lazily under the static lock. The context from the first call is
     * kept, and contexts passed later are ignored.
     */
    public static LockScreenManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LockScreenManager(context);
            }
            return instance;
        }
    }

    /**
     * Inflates the layout by resource id with no parent, keeps it as lockScreen, refreshes its
     * workspace and builds windowParams for it. Adding it to the window is left to the caller,
     * tryShowLockScreen. The layout's root has to be a LockScreen, or the cast throws.
     */
    @SuppressLint("RtlHardcoded")
    public boolean showLockScreen(int id) {
        View lockView = inflater.inflate(id, null);
        boolean shown;
        if (lockView != null) {
            lockScreen = (LockScreen) lockView;
            lockScreen.refreshWorkspace();
            configureWindow(lockScreen);
            shown = true;
        } else {
            lockScreen = null;
            shown = false;
        }
        return shown;
    }

    /**
     * Chooses an overlay window type by API level and device maker. Example: a Samsung device on
     * API 23 with overlay permission gets TYPE_SYSTEM_ALERT, and without the permission
     * TYPE_TOAST. A non-Samsung device on API 24 or later gets TYPE_PHONE, and on API 19 to 23
     * TYPE_TOAST.
     */
    private void configureWindow(View lockView) {
        windowParams = new WindowManager.LayoutParams();
        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        if (Build.VERSION.SDK_INT >= 19) {
            if (CommonUtils.isSamsung()) {
                if (Build.VERSION.SDK_INT >= 24) {
                    if (Settings.canDrawOverlays(context)) {
                        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    } else {
                        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.canDrawOverlays(context)) {
                        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    } else {
                        windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    }
                } else {
                    windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else {
                if (Build.VERSION.SDK_INT >= 24) {
                    windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            }
        } else {
            // Below API 19, the HIDE_STATUS_BAR preference picks TYPE_SYSTEM_ERROR (or
            // TYPE_SYSTEM_ALERT on Samsung) when it is set, and TYPE_SYSTEM_ALERT otherwise.
            boolean lockStandard = new AppPrefs(context).getBoolean("HIDE_STATUS_BAR", false);

            if (lockStandard) {
                if (CommonUtils.isSamsung()) {
                    windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                } else {
                    windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }
            } else {
                windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.windowAnimations = R.style.Theme_LockScreen_Anim;

        // With a navigation bar on API 19 or later, the bars are hidden through the view's system
        // UI flags and no window flags are set here. Otherwise the window is made full-screen,
        // unbounded, in-screen and not touch-modal.
        if (fullScreenUi && Build.VERSION.SDK_INT >= 19) {
            applyImmersiveUi(lockView);
        } else {
            windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // Above API 18 this also adds FLAG_DIM_BEHIND; FLAG_LAYOUT_NO_LIMITS is already in the
            // set.
            if (Build.VERSION.SDK_INT > 18) {
                windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            }
        }
    }

    /**
     * Combines the layout and hide-navigation flags with IMMERSIVE_STICKY, so the bars stay hidden
     * and a swipe shows them only briefly. A null view is skipped.
     */
    private void applyImmersiveUi(View lockView) {
        int flagFullscreen = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 19) {
            flagFullscreen |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flagFullscreen |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        if (lockView != null) {
            lockView.setSystemUiVisibility(flagFullscreen);
        }
    }

    /**
     * Reloads the top launcher items into the shared appList on a new thread, then walks the list
     * from the end so that removing index i does not shift entries still to visit. An item is
     * dropped from both the list and the store when its package is gone or is in
     * LockerUtils.launcherPackages. Example: for [A, B, C] with B uninstalled, i=2 keeps C, i=1
     * removes B and i=0 keeps A.
     */
    public void refreshAppList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (appList) {
                    appLauncherStore.loadTopItems(appList);
                    for (int i = appList.size() - 1; i >= 0; i--) {
                        AppLauncherItem app = appList.get(i);
                        boolean hasPackage = LockerUtils.hasPackage(context, app.pkgName);
                        if (!hasPackage || LockerUtils.launcherPackages.contains(app.pkgName)) {
                            appList.remove(i);
                            appLauncherStore.deletePackage(app.pkgName);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Loads the entry at the saved MUSIC_PLAYER_POS (default 0) on a new thread into the static
     * musicInfo. Each tryShowLockScreen repeats this.
     */
    public void restoreMusicPlayer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                musicInfo = musicStore.loadAt(sharedPrefs.getInt("MUSIC_PLAYER_POS", 0));
            }
        }).start();
    }

    /**
     * One-time migration guarded by FRIST_PASSWORD_STYLE, which defaults to true and is set to
     * false at the end, so later constructions skip it. It derives UNLOCK_PASSWORD_STYLE from
     * UNLOCK_STYLE and the saved passwords, and writes both the store and the in-memory
     * LockerSettings.
     */
    private void migrateUnlockStyle() {
        boolean firstRun = lockerPrefs.getBoolean("FRIST_PASSWORD_STYLE", true);
        if (firstRun) {
            int style = dataStore.getInt("UNLOCK_STYLE");
            if (style == 0) {
                dataStore.putInt("UNLOCK_PASSWORD_STYLE", 0);
                unlockConfig.unlockPasswordStyle = 0;
            } else if (style == 6 && unlockConfig.unlockMyName == 0) {
                dataStore.putInt("UNLOCK_PASSWORD_STYLE", 0);
                unlockConfig.unlockPasswordStyle = 0;
            } else if (style == 7 && unlockConfig.unlockMyLover == 0) {
                dataStore.putInt("UNLOCK_PASSWORD_STYLE", 0);
                unlockConfig.unlockPasswordStyle = 0;
            } else if (style == 9 && unlockConfig.unlockPuzzle == 0) {
                dataStore.putInt("UNLOCK_PASSWORD_STYLE", 0);
                unlockConfig.unlockPasswordStyle = 0;
            } else if (style == 1 || style == 4
                    || style == 6 && unlockConfig.unlockMyName == 2
                    || style == 7 && unlockConfig.unlockMyLover == 2
                    || style == 9 && unlockConfig.unlockPuzzle == 2) {
                // Example: style 1 with a saved pattern gives password style 2. Without a pattern,
                // both the unlock style and the password style fall back to 0.
                if (passwordChecker.hasPatternPassword()) {
                    dataStore.putInt("UNLOCK_PASSWORD_STYLE", 2);
                    unlockConfig.unlockPasswordStyle = 2;
                } else {
                    dataStore.putInt("UNLOCK_STYLE", 0);
                    dataStore.putInt("UNLOCK_PASSWORD_STYLE", 0);
                    unlockConfig.unlockStyle = 0;
                    unlockConfig.unlockPasswordStyle = 0;
                }
            } else {
                // Every other style needs a number password. With one, the password style becomes
                // 1; without one, both styles reset to 0.
                if (passwordChecker.hasNumberPassword()) {
                    dataStore.putInt("UNLOCK_PASSWORD_STYLE", 1);
                    unlockConfig.unlockPasswordStyle = 1;
                } else {
                    dataStore.putInt("UNLOCK_STYLE", 0);
                    dataStore.putInt("UNLOCK_PASSWORD_STYLE", 0);
                    unlockConfig.unlockStyle = 0;
                    unlockConfig.unlockPasswordStyle = 0;
                }
            }
            lockerPrefs.putBoolean("FRIST_PASSWORD_STYLE", false);
        }
    }

    /**
     * One-time migration guarded by FRIST_MAIN_SCREEN_STYLE. Unlock styles 6, 7 and 9 become main
     * screen styles 1, 2 and 3, and the unlock style is rewritten from the password style.
     * Example: style 7 with a pattern leaves password style 2, so UNLOCK_STYLE becomes 1 and
     * MAIN_SCREEN_STYLE becomes 2. If the first migration already reset UNLOCK_STYLE to 0, nothing
     * is written here.
     */
    private void migrateMainScreenStyle() {
        boolean firstStyle = lockerPrefs.getBoolean("FRIST_MAIN_SCREEN_STYLE", true);
        if (firstStyle) {
            int unlockMode = dataStore.getInt("UNLOCK_STYLE");
            int unlockPssWordMode = dataStore.getInt("UNLOCK_PASSWORD_STYLE");
            if (unlockMode == 6) {
                syncUnlockStyle(unlockPssWordMode);
                dataStore.putInt("MAIN_SCREEN_STYLE", 1);
            } else if (unlockMode == 7) {
                syncUnlockStyle(unlockPssWordMode);
                dataStore.putInt("MAIN_SCREEN_STYLE", 2);
            } else if (unlockMode == 9) {
                syncUnlockStyle(unlockPssWordMode);
                dataStore.putInt("MAIN_SCREEN_STYLE", 3);
            }
            lockerPrefs.putBoolean("FRIST_MAIN_SCREEN_STYLE", false);
        }
    }

    /**
     * Maps password style 1 to unlock style 2, 2 to 1 and 0 to 0. Any other value leaves
     * UNLOCK_STYLE unchanged, so only the main screen style changes.
     */
    private void syncUnlockStyle(int type) {
        if (type == 1) {
            dataStore.putInt("UNLOCK_STYLE", 2);
            unlockConfig.unlockStyle = 2;
        } else if (type == 2) {
            dataStore.putInt("UNLOCK_STYLE", 1);
            unlockConfig.unlockStyle = 1;
        } else if (type == 0) {
            dataStore.putInt("UNLOCK_STYLE", 0);
            unlockConfig.unlockStyle = 0;
        }
    }

    /**
     * The codes are sent by this class, mostly 2000 ms after the lock is added. The lock may be
     * gone by then, so each card branch checks lockScreen.
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1000000:
                // The missed-call query runs on a new thread, and its result is posted back so
                // that the view and the message list are touched only on the handler's thread. Any
                // exception while adding the card is swallowed.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final LockScreenCallback msg = MessageUtils.getMissedCallNotification(context);
                        post(new Runnable() {

                            @Override
                            public void run() {
                                if (msg != null && lockScreen != null) {
                                    try {
                                        msg.icon = context.getResources().getDrawable(R.drawable.android_phone);
                                        lockScreen.setLockScreenCallback(msg);
                                        messageListHolder.addMessage(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }
                }).start();
                break;

            // Records the notice time. tryShowLockScreen reads it back as updateNoticeTime for
            // LockerUtils.shouldShowPush on the next show.
            case 1000001:
                if (lockScreen != null) {
                    LockScreenCallback msg = new LockScreenCallback();
                    msg.setTime(System.currentTimeMillis());
                    msg.title = context.getString(R.string.update_title);
                    msg.content = context.getString(R.string.move_update);
                    msg.setId(UUID.randomUUID().toString());
                    msg.packageName = updateLink;
                    msg.icon = context.getResources().getDrawable(R.drawable.update_icon);
                    lockScreen.setLockScreenCallback(msg);
                    messageListHolder.addMessage(msg);
                    lockerPrefs.putLong("UPDATE_LOCKER_NOTICE_TIME", System.currentTimeMillis());
                }
                break;

            // The two setup cards go only onto the lock view, not into messageListHolder, and only
            // while notification access is off. SET_UP_MESSAGE is cleared whenever a lock exists,
            // so this runs only once.
            case 1000002:
                if (lockScreen != null) {
                    boolean hasAccess = LockerUtils.isNotificationAccessEnabled(context);
                    if (!hasAccess) {
                        LockScreenCallback msg = new LockScreenCallback();
                        msg.setTime(System.currentTimeMillis());
                        msg.title = context.getString(R.string.set_message_left_title);
                        msg.content = context.getString(R.string.set_message_left_context);
                        msg.setId(UUID.randomUUID().toString());
                        msg.packageName = "com.valrator.lockscreen.locker.activity.SplashActivity";
                        msg.icon = context.getResources().getDrawable(R.drawable.set_message_left_icon);
                        lockScreen.setLockScreenCallback(msg);
                        LockScreenCallback msgRight = new LockScreenCallback();
                        msgRight.setTime(System.currentTimeMillis());
                        msgRight.title = context.getString(R.string.set_message_right_title);
                        msgRight.content = context.getString(R.string.set_message_right_context);
                        msgRight.setId(UUID.randomUUID().toString());
                        msgRight.packageName = "com.valrator.lockscreen.locker.activity.SplashActivity";
                        msgRight.icon = context.getResources().getDrawable(R.drawable.set_message_right_icon);
                        lockScreen.setLockScreenCallback(msgRight);
                    }

                    lockerPrefs.putBoolean("SET_UP_MESSAGE", false);
                }

                break;

            // Shared ad teardown, reached from ad errors, dismissals and the type 1000000 ad
            // broadcast.
            case 1000004:
                if (adManager != null) {
                    adManager.destroy();
                }
                break;

            // The card's random id is saved under MESSAGE_KEY. Once access is granted and
            // SET_UP_NOTIFYCATION is false, tryShowLockScreen passes that key to
            // messageListHolder.updateMessage.
            case 1000005:
                if (lockScreen != null) {
                    boolean studyAccess = LockerUtils.isNotificationAccessEnabled(context);
                    if (!studyAccess) {
                        LockScreenCallback msg = new LockScreenCallback();
                        msg.setTime(System.currentTimeMillis());
                        msg.setTitle(context.getString(R.string.set_message_title));
                        msg.setContent(context.getString(R.string.set_message_context));
                        msg.setId(UUID.randomUUID().toString());
                        lockerPrefs.putString("MESSAGE_KEY", msg.getId());
                        msg.setPackageName("set.message");
                        msg.setIcon(context.getResources().getDrawable(R.drawable.set_message_icon));
                        msg.setType(2);
                        lockScreen.setLockScreenCallback(msg);
                        messageListHolder.addMessage(msg);
                    }

                    lockerPrefs.putBoolean("SET_UP_NOTIFYCATION", false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Dispatches on the type of the observable; the param is a Boolean for screen and phone
     * changes and a BatteryState for battery changes.
     */
    @Override
    public void update(Observable observable, Object param) {
        if (observable instanceof ScreenStateMonitor) {
            // Screen off with no call and no active audio watch is the main trigger that shows the
            // lock.
            screenOn = (Boolean) param;
            if (!screenOn && !inCall && !audioHandler.isActive()) {
                tryShowLockScreen();
            }
            // A screen change during a call while the lock is shown marks it to be restored when
            // the call ends.
            if (inCall && lockShown) {
                pendingNotify = true;
            }
            if (screenOn) {
                if (lockShown) {
                    // With a clock app in front, the lock is removed and ClockWatcher is started.
                    // Its ACTION_CLOCK_RETURN_LOCKER broadcast brings the lock back once the clock
                    // is closed.
                    if (ClockWatcher.isClockApp(LockerUtils.getTopPackageName(context))) {
                        dismissLockScreen();
                        ClockWatcher.startWatch(context);
                    } else if (audioHandler.isActive()) {
                        dismissLockScreen();
                    } else {
                        // After 100 ms the audio mode is read again. If AudioWatcher.isModeOne
                        // accepts it, the lock is removed and the audio watch starts;
                        // ACTION_AUDIO_RETURN_LOCKER later restores the lock.
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                int startMode = audioManager.getMode();
                                if (AudioWatcher.isModeOne(startMode)) {
                                    dismissLockScreen();
                                    audioHandler.startWatch();
                                }
                            }
                        }, 100L);
                    }
                    // The delayed check above has not run yet, so this runs unless one of the
                    // synchronous dismissals has already set lockScreen to null.
                    if (lockScreen != null) {
                        lockScreen.onHide();
                    }
                } else {
                    // Screen on without a lock: 100 ms later, the code either starts the audio
                    // watch or shows the lock, unless a call or an active audio watch blocks it.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            int startMode = audioManager.getMode();
                            if (AudioWatcher.isModeOne(startMode)) {
                                audioHandler.startWatch();
                            } else if (!inCall && !audioHandler.isActive()) {
                                tryShowLockScreen();
                            }
                        }
                    }, 100L);
                }
            } else {
                if (lockShown) {
                    if (lockScreen != null) {
                        lockScreen.onShow();
                    }
                    // The broadcast goes to UnlockReceiver as ACTION_LOCKSCREEN_AD with type
                    // 1000001, which loads or fakes an ad card.
                    if (adRequestPending) {
                        adRequestPending = false;
                        Intent intent = new Intent("ACTION_LOCKSCREEN_AD");
                        intent.putExtra("CHANGE_WALLPAPER_TYPE", 1000001);
                        context.sendBroadcast(intent);
                    }
                }

                // Every screen-off passes the audio mode, read 100 ms later, to
                // audioHandler.setActive; the isActive checks above read it on later events.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int currentMode = audioManager.getMode();
                        audioHandler.setActive(currentMode);
                    }
                }, 100L);

            }
        } else if (observable instanceof PhoneStateHelper) {
            // True when a call starts, false when it ends.
            boolean starting = ((Boolean) param).booleanValue();
            if (starting) {
                inCall = true;
                if (lockShown) {
                    pendingNotify = true;
                    dismissLockScreen();
                }
            } else {
                inCall = false;
                // Only a lock that a call removed is restored when the call ends. Example: lock
                // shown, call starts, so pendingNotify is set and the lock is dismissed. When the
                // call ends the lock returns, and if NOTIFICATION_PREVIEW is on and the last
                // message was not from com.android.phone, a missed-call card is requested 2000 ms
                // later.
                if (pendingNotify) {
                    tryShowLockScreen();
                    if (!isPhoneCall) {
                        boolean hasNotifyPreview = sharedPrefs.getBoolean("NOTIFICATION_PREVIEW", false);
                        if (hasNotifyPreview) {
                            sendEmptyMessageDelayed(1000000, 2000L);
                        }
                    }
                    pendingNotify = false;
                }
            }
        } else if (observable instanceof BatteryMonitor) {
            BatteryMonitor.BatteryState batteryState = (BatteryMonitor.BatteryState) param;
            wallpaperType = batteryState.status;
            // The battery state is applied to the view only while the lock is shown.
            if (lockShown && batteryState != null) {
                lockScreen.setBatteryState(batteryState);
            }
        } else if (observable instanceof PackageChangeNotifier) {
            // Any package install or removal prunes missing packages from appList.
            refreshAppMessages();
        }
    }

    /**
     * Shows the lock when allowed; if it is already shown and the screen is off, it only restarts
     * DismissActivity.
     */
    public void tryShowLockScreen() {
        // MIUI builds without overlay permission, and an unset active_locker_preference, end the
        // call before any state changes, so the top-activity check state is left untouched.
        if (MiuiUtils.isAppStandard(context)) {
            return;
        }
        if (MiuiUtils.isMiuiV6() && !MiuiUtils.canShowOverlay(context)) {
            return;
        }

        if (MiuiUtils.isMiuiV7() && !MiuiUtils.canShowOverlay(context)) {
            return;
        }

        if (MiuiUtils.isMiuiV8() && !MiuiUtils.canShowOverlay(context)) {
            return;
        }

        boolean lockerAble = sharedPrefs.getBoolean("active_locker_preference", false);

        if (!lockerAble) {
            return;
        }
        // Resets the top-activity check state and closes any open news browser before the settings
        // are read.
        allowedPackages.clear();
        topCheckRunning = false;
        activityOpen = false;
        closeNewsBrowser();
        restoreMusicPlayer();
        // Re-reads the update link (default is the app package), the notice interval (default 12)
        // and the last notice time for shouldShowPush.
        lockerPrefs = new BasedPrefs(LockerApplication.getInstance());
        updateLink = lockerPrefs.getString("update_link", "com.valrator.lockscreen.locker");
        updateNoticeDays = lockerPrefs.getInt("update_notice", 12);

        updateNoticeTime = lockerPrefs.getLong("UPDATE_LOCKER_NOTICE_TIME", 0l);
        unlockStyle = dataStore.getInt("UNLOCK_STYLE");
        mainScreenStyle = dataStore.getInt("MAIN_SCREEN_STYLE");
        passwordStyle = dataStore.getInt("UNLOCK_PASSWORD_STYLE");
        // A pattern or number unlock style without its saved password falls back to style 0 for
        // this show only; the stored UNLOCK_STYLE is not changed.
        if ((LockStyleRouter.isStyleOne(unlockStyle) || LockStyleRouter.isStyleFour(unlockStyle)) && !passwordChecker.hasPatternPassword()) {
            unlockStyle = 0;
        }
        if (LockStyleRouter.isNumberGroupStyle(unlockStyle) && !passwordChecker.hasNumberPassword()) {
            unlockStyle = 0;
        }
        lockerActive = true;
        if (!lockShown) {
            // UNLOCK_TIME marks when this lock appeared. The unlock handlers compare it with
            // DELAY_PASSWORD_TIME through CommonUtils.isWithinInterval to skip the password. With
            // no delay, or with the default password style, it is written as 0.
            long delayTime = lockerPrefs.getLong("DELAY_PASSWORD_TIME ", 0L);
            if (delayTime != 0 && !LockStyleRouter.isDefaultStyle(passwordStyle)) {
                lockerPrefs.putLong("UNLOCK_TIME", System.currentTimeMillis());
            } else {
                lockerPrefs.putLong("UNLOCK_TIME", 0L);
            }

            DismissActivity.start(context, false, screenOn);
            // The layout is LockStyleConstants.layoutIds indexed by the stored UNLOCK_MODE; an
            // index outside the array throws ArrayIndexOutOfBoundsException.
            int styleId = LockStyleConstants.layoutIds[dataStore.getInt("UNLOCK_MODE")];
            boolean success = showLockScreen(styleId);
            if (success) {
                windowManager.addView(lockScreen, windowParams);
                lockShown = true;
                // The three card messages are queued 2000 ms ahead, so handleMessage builds them
                // after the lock is on screen.
                boolean hasUpdate = LockerUtils.shouldShowPush(context, lockerPrefs, updateLink, updateNoticeTime, updateNoticeDays);
                if (hasUpdate) {
                    sendEmptyMessageDelayed(1000001, 2000L);
                }
                boolean hasSetMessge = lockerPrefs.getBoolean("SET_UP_MESSAGE", true);
                if (hasSetMessge) {
                    sendEmptyMessageDelayed(1000002, 2000L);
                }
                boolean hasSetNotifycation = lockerPrefs.getBoolean("SET_UP_NOTIFYCATION", true);
                if (hasSetNotifycation) {
                    sendEmptyMessageDelayed(1000005, 2000L);
                } else if (LockerUtils.isNotificationAccessEnabled(context)) {
                    String msgKey = lockerPrefs.getString("MESSAGE_KEY", "");
                    messageListHolder.updateMessage(msgKey, true);
                }
            }
        } else {
            // An already shown lock with the screen off only restarts DismissActivity in its shown
            // mode.
            if (!screenOn) {
                DismissActivity.start(context, true, screenOn);
            }
        }
    }

    /**
     * Synchronized, and guarded by browserShown, so a second request while a browser is open does
     * nothing.
     */
    public synchronized void showNewsBrowser(String url, String urlTitle) {
        if (!browserShown) {
            BrowserViewHelper.initWebKit(context);
            browserView = (FrameLayout) inflater.inflate(R.layout.layout_news_browser, null);
            browserView.setBackgroundColor(Color.WHITE);
            // Back goes to the web view's history first. Only when BrowserViewHelper does not
            // consume it is the whole browser window closed.
            browserView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean backHandled = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!BrowserViewHelper.handleBackPress(browserView)) {
                            closeNewsBrowser();
                        }
                        backHandled = true;
                    }

                    return backHandled;
                }
            });

            // The top padding equals the status bar height unless HIDE_STATUS_BAR is set, in which
            // case it is 0.
            AppPrefs appPrefs = new AppPrefs(context);
            boolean hasBar = appPrefs.getBoolean("HIDE_STATUS_BAR", false);
            int statusBar;
            if (hasBar) {
                statusBar = 0;
            } else {
                statusBar = ScreenSize.getInstance().statusBarHeight;
            }

            browserView.setPadding(0, statusBar, 0, 0);
            final String finalUrl = url;
            final String finalUrlTitle = urlTitle;
            // The web content is created 10 ms later on the handler thread, after addView below
            // has put the empty frame on screen.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    BrowserViewHelper.createBrowserView(context, browserView, finalUrl, finalUrlTitle, new BrowserCloseListener());
                }
            }, 10L);

            if (browserView != null) {

                browserView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                browserShown = true;
                // configureWindow replaces windowParams with the browser's parameters;
                // closeNewsBrowser rebuilds them for the lock.
                configureWindow(browserView);
                windowManager.addView(browserView, windowParams);
            }
        }
    }

    /**
     * Adds the shuffle layout inside the lock view, not as a separate window, so it goes away with
     * the lock. imageTop is passed to setLoadImageBottom as given.
     */
    private void setShuffleLayout(int imageTop) {
        if (!shuffleShown) {
            shuffleLayout = (ShuffleWallpaperLayout) inflater.inflate(R.layout.layout_shuffle_wallpaper, null);
            if (shuffleLayout != null && lockScreen != null) {
                shuffleShown = true;
                shuffleLayout.setLoadImageBottom(imageTop);
                shuffleLayout.setLockScreen(lockScreen);
                lockScreen.addView(shuffleLayout);
            }
        }
    }

    /**
     * Nulls each field after unregistering, so a later registerReceivers creates fresh receivers.
     */
    public void unregisterReceivers() {
        if (messageReceiver != null) {
            messageReceiver.unregister();
            messageReceiver = null;
        }
        if (unlockReceiver != null) {
            unlockReceiver.unregister();
            unlockReceiver = null;
        }
        if (musicReceiver != null) {
            musicReceiver.unregister();
            musicReceiver = null;
        }
        if (cleanReceiver != null) {
            cleanReceiver.unregister();
            cleanReceiver = null;
        }
        if (toolsReceiver != null) {
            toolsReceiver.unregister();
            toolsReceiver = null;
        }
    }

    /**
     * Each receiver is created and registered only while its field is null, so repeated calls do
     * not register any receiver twice.
     */
    public void registerReceivers() {
        if (unlockReceiver == null) {
            unlockReceiver = new UnlockReceiver().register();
        }
        if (musicReceiver == null) {
            musicReceiver = new MusicReceiver().register();
        }
        if (cleanReceiver == null) {
            cleanReceiver = new CleanReceiver().register();
        }
        if (toolsReceiver == null) {
            toolsReceiver = new ToolsReceiver().register();
        }
        // Each message action has one receiver: AppMessageReceiver shows and deletes messages,
        // UnlockReceiver handles the clicks.
        if (messageReceiver == null) {
            messageReceiver = new AppMessageReceiver().register();
        }
        if (messageReceiver == null) {
            messageReceiver = new AppMessageReceiver().register();
        }
    }

    /**
     * Does nothing unless a lock is shown, so calling it twice is harmless.
     */
    public void dismissLockScreen() {
        if (lockShown) {
            playUnlockSound();
            DismissActivity.hide(context);
            // The browser is closed before the lock is removed, because closeNewsBrowser calls
            // updateViewLayout on the lock, and that call needs the view still attached to the
            // window manager.
            closeNewsBrowser();

            windowManager.removeView(lockScreen);
            lockerActive = false;
            adRequestPending = true;
            // Wallpaper changes that arrived while the lock was up are applied now: the bitmaps
            // are recycled and reloaded.
            if (!wallpaperUpToDate) {
                wallpaperUpToDate = true;
                if (lockScreen != null) {
                    lockScreen.clearBitmaps();
                }
                LockerUtils.recycleWallpaperBitmaps(context);
                LockerUtils.loadWallpaperBitmap(context, (Bitmap) null);
            }
            if (lockScreen != null) {
                lockScreen = null;
            }
            shuffleLayout = null;
            shuffleShown = false;

            // From here the lock counts as gone: the flags read by the unlock and message paths
            // are written, appList is pruned unless MANU_INIT_APPS is set, and ad, alarm, report
            // and shuffle work is wound down.
            lockShown = false;
            lockerPrefs.putBoolean("UNLOCK_FINISHED", true);
            lockerPrefs.putBoolean("DIGITAL_UNLOCK", true);
            boolean manuUpdate = sharedPrefs.getBoolean("MANU_INIT_APPS", false);
            if (!manuUpdate) {
                refreshAppMessages();
            }
            // Ad teardown goes through message 1000004, so it runs on the handler thread after
            // this call returns.
            sendEmptyMessage(1000004);
            cancelAdAlarm();
            reportDailyActive(context);
            cancelShuffleDownload();
        }
    }

    /**
     * With the default password style, this unlocks at once. Otherwise it unlocks only inside the
     * delay interval counted from UNLOCK_TIME, and outside it, it asks the view to show its
     * password prompt for the package.
     */
    public void onUnlockRequest(String packageName) {
        if (LockStyleRouter.isDefaultStyle(passwordStyle)) {
            unlockWithPackage(packageName);
        } else {
            long lastUnlockTime = lockerPrefs.getLong("UNLOCK_TIME", 0L);
            long delayTime = lockerPrefs.getLong("DELAY_PASSWORD_TIME ", 0L);
            boolean withInterval = CommonUtils.isWithinInterval(lastUnlockTime, delayTime);
            if (withInterval) {
                unlockWithPackage(packageName);
            } else {
                if (lockScreen != null) {
                    lockScreen.showMessage(packageName);
                }
            }
        }
    }

    /**
     * Switches the browser to a software layer, destroys its web content and removes its window.
     * windowParams, which the browser had taken over, is then rebuilt for the lock and applied.
     */
    private void closeNewsBrowser() {
        if (browserView != null) {
            browserView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            BrowserViewHelper.destroyView(browserView);
            windowManager.removeView(browserView);
            browserView = null;
            browserShown = false;
            if (lockScreen != null) {
                configureWindow(lockScreen);
                windowManager.updateViewLayout(lockScreen, windowParams);
            }
        }
    }

    /**
     * Removes the shuffle layout from the lock view and clears its flag; it needs both views to
     * exist.
     */
    private void removeShuffleWallpaper() {
        if (shuffleLayout != null && lockScreen != null) {
            lockScreen.removeView(shuffleLayout);
            shuffleLayout = null;
            shuffleShown = false;
        }
    }

    /**
     * Stops the music service, then reloads musicInfo from the saved position 1000 ms later on the
     * application handler, ignoring failures.
     */
    private void restartMusicService() {
        Intent intent = new Intent(context, MusicPlayerService.class);
        context.stopService(intent);
        LockerApplication.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    musicInfo = musicStore.loadAt(sharedPrefs.getInt("MUSIC_PLAYER_POS", 0));
                } catch (Exception e) {
                }
            }
        }, 1000L);
    }

    /**
     * Same pruning as refreshAppList, but run on the application handler, and it drops only
     * uninstalled packages, not launcher packages; exceptions are swallowed.
     */
    private void refreshAppMessages() {
        LockerApplication.sHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (appList) {
                        appLauncherStore.loadTopItems(appList);
                        for (int i = appList.size() - 1; i >= 0; i--) {
                            AppLauncherItem app = appList.get(i);
                            if (!LockerUtils.hasPackage(context, app.pkgName)) {
                                appList.remove(i);
                                appLauncherStore.deletePackage(app.pkgName);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Refills LockScreenService.messagingApps from the notification store on the application
     * handler; failures are ignored.
     */
    private void refreshNotificationList() {
        LockerApplication.sHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    notificationStore.loadPackageNames(LockScreenService.messagingApps);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * If reading UNLOCK_RING as a string throws, it is read as an int and turned into text, so
     * both stored forms compare against "1" and "2".
     */
    private void playUnlockSound() {
        try {
            String ringType;
            try {
                ringType = sharedPrefs.getString("UNLOCK_RING", "0");
            } catch (Exception e) {
                ringType = String.valueOf(sharedPrefs.getInt("UNLOCK_RING", 0));
            }
            // "1" plays the bundled unlock sound and "2" a system ringtone chosen by its media id,
            // each only while no music is playing. An id of 0 or any other setting stays silent,
            // and failures are ignored.
            if ("1".equals(ringType)) {
                if (!audioManager.isMusicActive()) {
                    soundPool.play(unlockSoundId, 1.0F, 1.0F, 100, 0, 1.0F);
                }
            } else if ("2".equals(ringType) && !audioManager.isMusicActive()) {
                int ringId = sharedPrefs.getInt("SYSTEM_RING_DEFAULT", 0);
                if (ringId != 0) {
                    RingtoneManager.getRingtone(context, Uri.parse("content://media/internal/audio/media/" + ringId)).play();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only when WAKE_LOCK is on (the default) and the screen is off; the wake-up flags turn the
     * screen on for the message card that follows.
     */
    private void acquireWakeLock() {
        if (sharedPrefs.getBoolean("WAKE_LOCK", true) && !screenOn) {
            try {
                if (wakeLock == null) {
                    wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                            PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                            "WEAKE_LOCK_TAG");
                }
                // Acquiring turns the screen on; the lock is released right away.
                wakeLock.acquire();
            } catch (Exception e) {
                return;
            } finally {
                if (wakeLock != null) {
                    wakeLock.release();
                }
            }
        }
    }

    // Reports the daily active event at most once per calendar day.
    private void reportDailyActive(Context context) {
        try {
            long lastReport = sharedPrefs.getLong("HAS_REPORT_ACTIVE", 0L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastReport);
            // The year and DAY_OF_YEAR are compared. The timestamp is saved only after a
            // report is sent with a network available, so an offline day is retried on the next
            // unlock.
            Calendar now = Calendar.getInstance();
            // Example: a stored value of 0 falls in an epoch-era year, so the first unlock that
            // has a network reports at once.
            if ((calendar.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                    || calendar.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR))
                    && SystemUtils.isNetworkAvailable(context)) {
                EventTracker.getInstance(context).trackEvent("APP_ACTIVE_ALL", null, null, null);
                com.analytics.agent.SessionAgent.onEvent(context, "APP_ACTIVE_ALL");
                sharedPrefs.putLong("HAS_REPORT_ACTIVE", System.currentTimeMillis());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reuses the unlock path: UnlockReceiver gets ACTION_UNLOCK_WITH_PKG with EXTRA_ADS_URL as the
     * package name, so the click is handled like a card tap.
     */
    @Override
    public void onAdClicked() {
        Intent intent = new Intent("ACTION_UNLOCK_WITH_PKG");
        intent.putExtra("EXTRA_PKGNAME", "EXTRA_ADS_URL");
        context.sendBroadcast(intent);
        Analytics2.logEvent(context, "锁屏桌面功能点击", "点击入口", "锁屏页广告点击");
    }

    /**
     * Fills the shared adMessage from the loaded ad, shows it and starts the hourly refresh alarm;
     * if no lock exists, the ad is ignored.
     */
    @Override
    public void onBannerAdLoaded(NativeAd nativeAd) {
        if (lockScreen != null) {
            adMessage.setTime(System.currentTimeMillis());
            adMessage.title = nativeAd.getTitle();
            adMessage.content = nativeAd.getDescription();
            adMessage.setId(UUID.randomUUID().toString());
            adMessage.packageName = "ACTION_LOCKSCREEN_AD";
            adMessage.setType(1);
            adMessage.adInfo = nativeAd;
            lockScreen.setLockScreenCallback(adMessage);
            scheduleAdAlarm();
        }
    }

    public NativeAd getNativeAd() {
        return adMessage.adInfo;
    }

    /**
     * Any load error tears the banner down through message 1000004.
     */
    @Override
    public void onAdError(String error) {
        sendEmptyMessage(1000004);
    }

    /**
     * Points the lock at a package card, then refreshes the view through its onResume.
     */
    public void showPackageMessage(String pkg) {
        setMessagePackage(pkg);
        refreshMessages();
    }

    public void onResume() {
        if (lockScreen != null) {
            lockScreen.onCameraStart();
        }
    }

    public void openWeatherDetail() {
        if (lockScreen != null) {
            lockScreen.showLock();
        }
    }

    /**
     * Refreshes the view's messages through onScreenLeave, then pauses the view.
     */
    public void onScreenEnter() {
        if (lockScreen != null) {
            onScreenLeave();
            lockScreen.onPause();
        }
    }

    public void setLockScreenTheme(int id) {
        if (lockScreen != null) {
            lockScreen.setWorkspaceIndex(id);
        }
    }

    public void setLockScreenStyle(int resId) {
        if (lockScreen != null) {
            lockScreen.showToast(resId);
        }
    }

    public void setMessagePackage(String pkg) {
        if (lockScreen != null) {
            lockScreen.setMsgPkgname(pkg);
        }
    }

    public void refreshMessages() {
        if (lockScreen != null) {
            lockScreen.onResume();
        }
    }

    public void setBlurBackground(boolean blur) {
        if (lockScreen != null) {
            lockScreen.setBackgroundBlurView(blur);
        }
    }

    public void onScreenLeave() {
        if (lockScreen != null) {
            lockScreen.refreshMessages();
        }
    }

    /**
     * Re-applies window parameters to the shown lock, for example after another window has changed
     * them.
     */
    public void refreshLockScreenLayout() {
        if (lockScreen != null) {
            configureWindow(lockScreen);
            windowManager.updateViewLayout(lockScreen, windowParams);
        }
    }

    public void loadMessages() {
        if (messageListHolder != null) {
            messageListHolder.reload();
        }
    }

    public LockScreen getLockScreen() {
        return lockScreen;
    }

    /**
     * The Google account was confirmed for a forgotten password: the account check ends and the
     * lock goes, so the password setup that follows is reachable.
     */
    public void startGoogleLogin() {
        stopTopActivityCheckAndReset();
        dismissLockScreen();
    }

    public void showMessageWithFlag(String pkgName, boolean remove) {
        if (lockScreen != null) {
            lockScreen.showMessageWithFlag(pkgName, remove);
        }
    }

    /**
     * Ignored while a loop is already running. The first poll runs 500 ms after the call, and the
     * given packages become the only ones allowed in front.
     */
    public void startTopActivityCheck(List<String> currentTasks) {
        if (!topCheckRunning) {
            topCheckRunning = true;
            allowedPackages.clear();
            allowedPackages.addAll(currentTasks);
            postDelayed(topActivityChecker, 500L);
        }
    }

    /**
     * Ends the loop and clears its state, so a new startTopActivityCheck can begin.
     */
    public void stopTopActivityCheckAndReset() {
        topCheckRunning = false;
        activityOpen = false;
        allowedPackages.clear();
        removeCallbacks(topActivityChecker);
    }

    /**
     * Broadcasts ACTION_CLEAN_MOBILE with the save-battery option to CleanReceiver; request code 0
     * with FLAG_UPDATE_CURRENT reuses one PendingIntent.
     */
    public PendingIntent createCleanPendingIntent() {
        Intent intent = new Intent("ACTION_CLEAN_MOBILE");
        intent.putExtra("EXTRA_CLEAN_DISPLAY_SAVE_BATTERY", true);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;

    }

    /**
     * Fires ACTION_LOCKSCREEN_AD type 1000001 every 1000 × 60 × 60 = 3,600,000 ms, the first one
     * an hour from now. Because the PendingIntent matches, a new call replaces the earlier alarm,
     * and RTC alarms do not wake a sleeping device.
     */
    public void scheduleAdAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("ACTION_LOCKSCREEN_AD");
        intent.putExtra("CHANGE_WALLPAPER_TYPE", 1000001);
        PendingIntent liveIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        long inMillis = 1000L * 60 * 60;
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + inMillis, inMillis, liveIntent);
    }

    /**
     * PendingIntent matching ignores extras, so this finds and cancels the alarm set by
     * scheduleAdAlarm even though the type extra differs.
     */
    public void cancelAdAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("ACTION_LOCKSCREEN_AD");
        intent.putExtra("CHANGE_WALLPAPER_TYPE", 1000000);
        PendingIntent liveIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.cancel(liveIntent);
    }

    /**
     * Hands the package and the current unlockParam to LockerUtils.handleAction, then removes the
     * lock.
     */
    private void unlockWithPackage(String pkgName) {
        LockerUtils.handleAction(context, pkgName, unlockParam);
        dismissLockScreen();
    }

    /**
     * Gives an app that was just launched a head start before the lock window goes away;
     * unlockDelayed(500L) is used for the camera and calculator.
     */
    private void unlockDelayed(long delayTime) {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissLockScreen();
            }
        }, delayTime);
    }

    /**
     * Sends a POST to the given URL, tagged so that cancelShuffleDownload, called on dismissal,
     * can cancel it; empty URLs and exceptions are skipped.
     */
    private void downloadShuffleWallpaper(final String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                request.setTag("POST_DOWNLOAD_SHUFFLE_TAG");
                VolleyManager.getInstance().getRequestQueue().add(request);
            } catch (Exception e) {
            }
        }
    }

    private void cancelShuffleDownload() {
        try {
            VolleyManager.getInstance().getRequestQueue().cancelAll("POST_DOWNLOAD_SHUFFLE_TAG");
        } catch (Exception e) {
        }
    }

    /**
     * Only broadcasts from this app reach these receivers: from API 33 they are registered as not
     * exported, below that they require the app's own signature permission.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Handles taps on the ongoing notification's tool and search buttons and logs each one with an
     * analytics label chosen per branch.
     */
    private class ToolsReceiver extends BroadcastReceiver {

        public ToolsReceiver register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SOLO_ACTION_NOTIFICATION_TOOLS");
            intentFilter.addAction("SOLO_ACTION_NOTIFICATION_SEARCH");
            registerAppReceiver(this, intentFilter);
            return this;
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                LockerUtils.collapseStatusBar(LockScreenManager.this.context);
                String action = intent.getAction();
                int what = intent.getIntExtra("EXTRA_NOTIFICATION", 0);
                Map<String, Object> map = new HashMap<String, Object>();
                String value = "";
                if ("SOLO_ACTION_NOTIFICATION_TOOLS".equals(action)) {
                    // While the locker is active, taps open a card inside the lock: what 1 opens
                    // wallpaper, 6 opens the timer plugin and any other value opens main screen
                    // styles. Otherwise an activity is started with the same value.
                    if (lockerActive) {
                        if (what == 1) {
                            showPackageMessage("PACKAGE_CHECK_MORE_WALLPAPER");
                            value = "壁纸";
                        } else if (what == 6) {
                            showPackageMessage("PACKAGE_CHECK_PLUGIN_TIMER");
                            value = "倒数日";
                        } else {
                            showPackageMessage("PACKAGE_CHECK_MORE_MAIN_SCREEN_STYLE");
                            value = "样式";
                        }
                    } else {
                        Intent nextIntent = new Intent("SOLO_LOCKER_EXTRA_STATUSBAR");
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        nextIntent.putExtra("EXTRA_NOTIFICATION_FROM", "EXTRA_NOTIFICATION_FROM");
                        nextIntent.putExtra("EXTRA_NOTIFICATION", what);
                        context.startActivity(nextIntent);
                        switch (what) {
                            case 0:
                                value = "打开Locker";
                                break;
                            case 1:
                                value = "壁纸";
                                break;
                            case 3:
                                value = "样式";
                                break;
                            case 6:
                                value = "倒数日";
                                break;
                            default:
                                break;
                        }
                    }
                } else if ("SOLO_ACTION_NOTIFICATION_SEARCH".equals(action)) {
                    if (lockerActive) {
                        showPackageMessage("com.valrator.lockscreen.locker.activity.SearchActivity");
                    } else {
                        Intent nextIntent = new Intent(context, SearchActivity.class);
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(nextIntent);
                    }
                    value = "搜索";
                }
                map.put("通知名称", value);
                Analytics2.logEvent(LockScreenManager.this.context, "下拉通知点击", map);

            }
        }
    }

    /**
     * Handles the memory clean action, the memory usage check and the closing of the clean result
     * window.
     */
    private class CleanReceiver extends BroadcastReceiver {
        public CleanReceiver register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_CLEAN_MOBILE");
            intentFilter.addAction("ACTION_CHECK_MEMORY_USAGE");
            intentFilter.addAction("ACTION_CLEAN_WINDOW_CLOSED");
            registerAppReceiver(this, intentFilter);
            return this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("ACTION_CLEAN_MOBILE".equals(action)) {
                    LockerUtils.collapseStatusBar(LockScreenManager.this.context);
                    int result;
                    boolean hasCleanBackstage = AppListUtils.canCleanMemory(LockScreenManager.this.context);
                    // When cleaning is not allowed, the result window gets -1 instead of a cleaned
                    // amount.
                    if (hasCleanBackstage) {
                        result = AppListUtils.cleanMemory(LockScreenManager.this.context);
                        sharedPrefs.putLong("KEY_LAST_CLEAN_TIME", System.currentTimeMillis());
                    } else {
                        result = -1;
                    }

                    CleanResultWindow resultWindow = CleanResultWindow.getInstance(LockScreenManager.this.context);
                    if (resultWindow.getAdLoader() == null) {
                        resultWindow.setAdLoader(LockerApplication.sStatManager);
                    }
                    resultWindow.loadAd();
                    // The window is filled and shown only if it is not already shown;
                    // sendUnlockBroadcast is set when a lock exists.
                    if (!resultWindow.isWindowShown()) {
                        boolean showPower = intent.getBooleanExtra("EXTRA_CLEAN_DISPLAY_SAVE_BATTERY", false);
                        resultWindow.setDisplayOptions(result, showPower);
                        resultWindow.setSendUnlockBroadcast(lockScreen != null);
                        resultWindow.sendMessage(196609);
                    }
                    Analytics2.logEvent(LockScreenManager.this.context, "下拉通知点击", "通知名称", "加速");
                } else if ("ACTION_CHECK_MEMORY_USAGE".equals(action)) {
                    // Posts a clean card only when BATTERY_NOTIFY is on (the default), memory
                    // usage is at least 70 and a lock exists.
                    if (sharedPrefs.getBoolean("BATTERY_NOTIFY", true)
                            && AppListUtils.getMemoryUsage(LockScreenManager.this.context) >= 70 && lockScreen != null) {
                        LockScreenCallback message = new LockScreenCallback();
                        message.setTime(System.currentTimeMillis());
                        message.title = LockScreenManager.this.context.getString(R.string.message_memory_clean_title);
                        message.content = LockScreenManager.this.context.getString(R.string.message_memory_clean_text);
                        message.icon = LockScreenManager.this.context.getResources().getDrawable(R.drawable.notification_clean);
                        // The fixed id lets ACTION_DELETE_APP_MESSAGE match this card and cancel
                        // notification 1001.
                        message.setId("com.valrator.lockscreen.locker-1001");
                        message.setKey("com.valrator.lockscreen.locker-1001");
                        message.packageName = "PACKAGE_CLEAN_MOBILE";
                        message.setType(4);
                        if (lockScreen != null) {
                            acquireWakeLock();
                            lockScreen.setLockScreenCallback(message);
                        } else {
                            RemoteViews mNotificationView = new RemoteViews(LockScreenManager.this.context.getPackageName(), R.layout.notification_boost);
                            mNotificationView.setTextViewText(R.id.tv_boost_one, LockScreenManager.this.context.getString(R.string.message_memory_clean_title));
                            mNotificationView.setTextViewText(R.id.tv_boost_two, LockScreenManager.this.context.getString(R.string.message_memory_clean_text_click));
                            LockerUtils.showNotification(LockScreenManager.this.context, LockScreenManager.this.context.getString(R.string.message_memory_clean_title),
                                    LockScreenManager.this.context.getString(R.string.message_memory_clean_text_click), 1001,
                                    createCleanPendingIntent(), mNotificationView);
                        }
                        messageListHolder.addMessage(message);
                    }
                } else if ("ACTION_CLEAN_WINDOW_CLOSED".equals(action)) {
                    if (lockScreen != null) {
                        configureWindow(lockScreen);
                        windowManager.updateViewLayout(lockScreen, windowParams);
                    }
                }
            }
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

    }

    /**
     * Every music action overwrites all three fields from its extras, so a missing track or artist
     * becomes null and a missing playing flag becomes false; the action then picks which holder
     * call uses them.
     */
    private class MusicReceiver extends BroadcastReceiver {

        public MusicReceiver register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.diylocker.music.playstatechanged");
            intentFilter.addAction("com.diylocker.music.playorpause");
            intentFilter.addAction("com.diylocker.music.control");
            intentFilter.addAction("com.valrator.lockscreen.locker.metachanged");
            context.registerReceiver(this, intentFilter);
            return this;
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                musicArtist = intent.getStringExtra("artist");
                musicTrack = intent.getStringExtra("track");
                musicPlaying = intent.getBooleanExtra("playing", false);
                if ("com.diylocker.music.playstatechanged".equals(intent.getAction())) {
                    if (messageListHolder != null) {
                        messageListHolder.updateMusic(musicTrack, musicArtist);
                    }
                } else if ("com.diylocker.music.playorpause".equals(intent.getAction())) {
                    if (messageListHolder != null) {
                        messageListHolder.setMusicPlaying(musicPlaying);
                    }
                } else if ("com.diylocker.music.control".equals(intent.getAction())) {
                    if (messageListHolder != null) {
                        messageListHolder.onMusicControl();
                    }
                } else if ("com.valrator.lockscreen.locker.metachanged".equals(intent.getAction())) {
                    if (messageListHolder != null) {
                        messageListHolder.updateMusic(musicTrack, musicArtist);
                    }
                }
            }
        }

    }

    /**
     * Handles unlock requests, returns from watched apps, wallpaper, ad, news, shuffle,
     * calculator, timer and fingerprint events; most branches end in tryShowLockScreen or
     * unlockWithPackage.
     */
    private class UnlockReceiver extends BroadcastReceiver {

        public UnlockReceiver register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_UNLOCK");
            intentFilter.addAction("ACTION_PREVIEW_LOCKER");
            intentFilter.addAction("ACTION_UNLOCK_WITH_PKG");
            intentFilter.addAction("ACTION_CLOCK_RETURN_LOCKER");
            intentFilter.addAction("ACTION_MESSAGE_ITEM_CILICK");
            intentFilter.addAction("ACTION_OPEN_CAMERA");
            intentFilter.addAction("ACTION_CHANGE_WALLPAPER");
            intentFilter.addAction("ACTION_CHANGE_MYPHOTO");
            intentFilter.addAction("ACTION_CHANGE_MUSIC");
            intentFilter.addAction("ACTION_CHANGE_APP");
            intentFilter.addAction("ACTION_CAMERA_RETURN_LOCKER");
            intentFilter.addAction("ACTION_GOOGLELOGIN_RETURN_LOCKER");
            intentFilter.addAction("ACTION_AUDIO_RETURN_LOCKER");
            intentFilter.addAction("ACTION_LOCKSCREEN_AD");
            intentFilter.addAction("ACTION_UODATE_CONFIGURATION");
            intentFilter.addAction("ACTION_UPDATE_WEATHER");
            intentFilter.addAction("ACTION_NEWS");
            intentFilter.addAction("ACTION_SHUFFLE_WALLPAPER");
            intentFilter.addAction("ACTION_OPEN_CALCULATOR");
            intentFilter.addAction("ACTION_CALCULATOR_RETURN_LOCKER");
            intentFilter.addAction("ACTION_PLUGIN_TIMER_NOTIFY");
            intentFilter.addAction("ACTION_FINGERPRINT");

            registerAppReceiver(this, intentFilter);
            return this;
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String pkgname = intent.getStringExtra("EXTRA_PKGNAME");
                if ("ACTION_UNLOCK".equals(intent.getAction())) {
                    unlockWithPackage(pkgname);

                } else if ("ACTION_UNLOCK_WITH_PKG".equals(intent.getAction())) {
                    // Only the plugin activity carries an integer parameter, stored in unlockParam
                    // for the unlock that follows.
                    if ("com.valrator.lockscreen.locker.activity.plugin.LockPluginActivity".equals(pkgname)) {
                        unlockParam = intent.getIntExtra("EXTRA_PLUGIN", 0);
                    }
                    // A set USER_CLICK flag absorbs this one request and is cleared, so the next
                    // request is handled normally.
                    boolean isClick = lockerPrefs.getBoolean("USER_CLICK", LockStyleConstants.IS_LOCK_CLICK);
                    if (isClick) {
                        lockerPrefs.putBoolean("USER_CLICK", false);
                    } else {
                        if (LockStyleRouter.isDefaultStyle(passwordStyle)) {
                            unlockWithPackage(pkgname);
                        } else {
                            long lastUnlockTime = lockerPrefs.getLong("UNLOCK_TIME", 0L);
                            long delayTime = lockerPrefs.getLong("DELAY_PASSWORD_TIME ", 0L);
                            boolean withInterval = CommonUtils.isWithinInterval(lastUnlockTime, delayTime);
                            if (withInterval) {
                                unlockWithPackage(pkgname);
                            } else {
                                if (lockScreen != null) {
                                    lockScreen.showMessage(pkgname);
                                }
                            }
                        }
                    }
                } else if ("ACTION_CLOCK_RETURN_LOCKER".equals(intent.getAction())) {
                    // The clock watch ends, and the lock returns, only once
                    // LockerUtils.isClockClosed reports the clock gone.
                    if (LockerUtils.isClockClosed(context)) {
                        tryShowLockScreen();
                        ClockWatcher.stopWatch(context);
                    }
                } else if ("ACTION_PREVIEW_LOCKER".equals(intent.getAction())) {
                    tryShowLockScreen();
                } else if ("ACTION_MESSAGE_ITEM_CILICK".equals(intent.getAction())) {
                    // A weather card tap shows a VIP notice when the right screen or the right
                    // screen weather option is on; otherwise it calls showLock on the view.
                    if ("PACKAGE_CHECK_MORE_WEATHER".equals(pkgname)) {
                        final VipPrefs vipPrefs = new VipPrefs(LockScreenManager.this.context);
                        if (vipPrefs.isRightScreenOn()) {
                            setLockScreenStyle(R.string.message_vip_open_right_screen);
                        } else if (vipPrefs.isRightScreenWeatherOn()) {
                            setLockScreenStyle(R.string.message_vip_open_weather);
                        } else if (lockScreen != null) {
                            lockScreen.showLock();
                        }
                    } else if ("PACKAGE_CLEAN_MOBILE".equals(pkgname)) {
                        Intent cleanIntent = new Intent("ACTION_CLEAN_MOBILE");
                        cleanIntent.putExtra("EXTRA_CLEAN_DISPLAY_SAVE_BATTERY", true);
                        LockScreenManager.this.context.sendBroadcast(cleanIntent);
                    } else {
                        // Any other card unlocks the way onUnlockRequest does, after taking a
                        // non-empty EXTRA_SECOND_PARAMETER as unlockParam.
                        if (!TextUtils.isEmpty(intent.getStringExtra("EXTRA_SECOND_PARAMETER"))) {
                            unlockParam = intent.getStringExtra("EXTRA_SECOND_PARAMETER");
                        }
                        if (LockStyleRouter.isDefaultStyle(passwordStyle)) {
                            unlockWithPackage(pkgname);
                        } else {
                            long lastUnlockTime = lockerPrefs.getLong("UNLOCK_TIME", 0L);
                            long delayTime = lockerPrefs.getLong("DELAY_PASSWORD_TIME ", 0L);
                            boolean withInterval = CommonUtils.isWithinInterval(lastUnlockTime, delayTime);
                            if (withInterval) {
                                unlockWithPackage(pkgname);
                            } else {
                                if (lockScreen != null) {
                                    lockScreen.showMessage(pkgname);
                                }
                            }
                        }
                    }
                } else if ("ACTION_OPEN_CAMERA".equals(intent.getAction())) {
                    // Without a password, or inside the delay interval, the camera starts and the
                    // lock goes 500 ms later.
                    if (LockStyleRouter.isDefaultStyle(passwordStyle)) {
                        CameraWatcher.startCamera(LockScreenManager.this.context, false);
                        unlockDelayed(500L);
                    } else {
                        long lastUnlockTime = lockerPrefs.getLong("UNLOCK_TIME", 0L);
                        long delayTime = lockerPrefs.getLong("DELAY_PASSWORD_TIME ", 0L);
                        boolean withInterval = CommonUtils.isWithinInterval(lastUnlockTime, delayTime);
                        if (withInterval) {
                            CameraWatcher.startCamera(LockScreenManager.this.context, false);
                            unlockDelayed(500L);
                        } else {
                            // Outside the delay interval with camera mode 2 and usage access, the
                            // camera starts in its secure mode and the top-activity loop watches
                            // the camera packages. Without usage access, the password prompt is
                            // shown for the camera.
                            int openCameraParams = intent.getIntExtra("ACTION_OPEN_CAMERA", 2);
                            if (openCameraParams == 2) {
                                boolean canStatus = TopActivityUtils.hasUsagePermission(LockScreenManager.this.context);
                                if (canStatus) {
                                    boolean started = CameraWatcher.startCamera(LockScreenManager.this.context, true);
                                    if (started && !topCheckRunning) {
                                        topCheckRunning = true;
                                        allowedPackages.clear();
                                        allowedPackages.addAll(CameraWatcher.getCameraPackages(LockScreenManager.this.context));
                                        postDelayed(topActivityChecker, 500L);
                                    } else {
                                        DebugLog.logWarning("LockScreenManager", "start Activity Error!");
                                    }
                                } else {
                                    if (lockScreen != null) {
                                        lockScreen.showMessage("com.android.camera");
                                    }
                                }
                            }
                        }
                    }
                } else if ("ACTION_CHANGE_WALLPAPER".equals(intent.getAction())) {
                    // While no lock is shown, the change applies at once: 1000000 recycles the
                    // wallpaper bitmaps, 1000001 the blur bitmaps, and 1000002 reloads the bitmap
                    // once. While a lock is shown, the work waits for dismissLockScreen.
                    int type = intent.getIntExtra("CHANGE_WALLPAPER_TYPE", 1000000);
                    if (!lockShown) {
                        if (type == 1000000) {
                            wallpaperDefault = true;
                            LockerUtils.recycleWallpaperBitmaps(LockScreenManager.this.context);
                        } else if (type == 1000001) {
                            wallpaperDefault = true;
                            LockerUtils.recycleBlurBitmaps(LockScreenManager.this.context);
                        } else if (type == 1000002) {
                            if (wallpaperDefault) {
                                wallpaperDefault = false;
                                LockerUtils.loadWallpaperBitmap(LockScreenManager.this.context, (Bitmap) null);
                            }
                        }
                    } else {
                        wallpaperUpToDate = false;
                    }
                } else if ("ACTION_CHANGE_MYPHOTO".equals(intent.getAction())) {
                    // Recycles the cached photo, navigation, puzzle and online-style mask bitmaps
                    // so they are rebuilt from their files on next use.
                    Bitmap myPhotoimg = ImageCache.getInstance(LockScreenManager.this.context).get(LockerUtils.getMyPhotoMaskPath(LockerApplication.getInstance()));
                    if (myPhotoimg != null && !myPhotoimg.isRecycled()) {
                        myPhotoimg.recycle();
                    }
                    Bitmap boyNavigation = ImageCache.getInstance(LockScreenManager.this.context).get(LockerUtils.getMyBoyMaskPath(LockerApplication.getInstance()));
                    if (boyNavigation != null && !boyNavigation.isRecycled()) {
                        boyNavigation.recycle();
                    }
                    Bitmap girlNavigation = ImageCache.getInstance(LockScreenManager.this.context).get(LockerUtils.getMyGirlMaskPath(LockerApplication.getInstance()));
                    if (girlNavigation != null && !girlNavigation.isRecycled()) {
                        girlNavigation.recycle();
                    }
                    Bitmap puzzleNavigation = ImageCache.getInstance(LockScreenManager.this.context).get(LockerUtils.getPuzzleMaskPath(LockerApplication.getInstance()));
                    if (puzzleNavigation != null && !puzzleNavigation.isRecycled()) {
                        puzzleNavigation.recycle();
                    }
                    Bitmap onlineNavigation = ImageCache.getInstance(LockScreenManager.this.context).get(LockerUtils.getOnlineStylePath(LockerApplication.getInstance()));
                    if (onlineNavigation != null && !onlineNavigation.isRecycled()) {
                        onlineNavigation.recycle();
                    }

                } else if ("ACTION_CHANGE_MUSIC".equals(intent.getAction())) {
                    restartMusicService();
                } else if ("ACTION_CHANGE_APP".equals(intent.getAction())) {
                    refreshAppMessages();
                    refreshNotificationList();
                } else if ("ACTION_CAMERA_RETURN_LOCKER".equals(intent.getAction())) {
                    // Two-step return. Example: the first broadcast sees the camera in front, so
                    // cameraPending becomes true. A later broadcast sees another app, so the watch
                    // stops and the lock returns. A broadcast that sees the home screen also keeps
                    // cameraPending set.
                    String packageName = LockerUtils.getTopPackageName(context);
                    boolean cameraRunning = cameraHandler.isCameraApp(LockScreenManager.this.context, packageName);
                    if (cameraPending && !cameraRunning) {
                        cameraPending = false;
                        cameraHandler.stopWatch(LockScreenManager.this.context);
                        tryShowLockScreen();
                    } else {
                        cameraPending = cameraRunning || LockerUtils.isHomePackage(LockScreenManager.this.context, packageName);
                    }
                } else if ("ACTION_GOOGLELOGIN_RETURN_LOCKER".equals(intent.getAction())) {
                    // The lock returns only after the Google login screen has gone, and the watch
                    // is stopped at that point.
                    boolean isDisplayed = GoogleLoginWatcher.isGoogleLoginApp(LockScreenManager.this.context);
                    if (!isDisplayed) {
                        GoogleLoginWatcher.stopWatch(LockScreenManager.this.context);
                        tryShowLockScreen();
                    }
                } else if ("ACTION_AUDIO_RETURN_LOCKER".equals(intent.getAction())) {
                    // Restores the lock once the audio mode is no longer the watched one.
                    int currentMode = audioManager.getMode();
                    if (AudioWatcher.isModeOther(currentMode)) {
                        audioHandler.stopWatch();
                        tryShowLockScreen();
                    }
                } else if ("ACTION_LOCKSCREEN_AD".equals(intent.getAction())) {
                    int type = intent.getIntExtra("CHANGE_WALLPAPER_TYPE", 1000001);
                    if (type == 1000000) {
                        sendEmptyMessage(1000004);
                    } else if (type == 1000001) {
                        // inner_ad_percent works as a probability: with 0.3, about 30 percent of
                        // type 1000001 broadcasts show a placeholder card with no ad data. The
                        // default 0 never passes, so a banner is always loaded.
                        double randomUse = lockerPrefs.getFloat("inner_ad_percent", 0f);
                        boolean useAdmob = Math.random() < randomUse;
                        if (useAdmob) {
                            if (lockScreen != null) {
                                adMessage.setTime(System.currentTimeMillis());
                                adMessage.title = "title";
                                adMessage.content = "content";
                                adMessage.setId(UUID.randomUUID().toString());
                                adMessage.packageName = "ACTION_LOCKSCREEN_AD";
                                adMessage.setType(1);
                                adMessage.adInfo = null;
                                lockScreen.setLockScreenCallback(adMessage);
                                scheduleAdAlarm();
                            }
                        } else {
                            // The old banner is destroyed before a new load, and this instance
                            // receives the result through onBannerAdLoaded or onAdError.
                            if (adManager != null && instance != null) {
                                adManager.destroy();
                                adManager.load(LockScreenManager.this.context.getApplicationContext(), "YOUR_AD_SLOT_ID", instance);
                            }
                        }
                    }
                } else if ("ACTION_UODATE_CONFIGURATION".equals(intent.getAction())) {
                    LockerConfigUpdater.fetchConfiguration(LockScreenManager.this.context);
                } else if ("ACTION_UPDATE_WEATHER".equals(intent.getAction())) {
                    // Type 1001 disables the workspace; types 1002 (the default) and 1003 both run
                    // the view's unlock animation.
                    int type = intent.getIntExtra("EXTRA_UPDATE_WEATHER", 1002);
                    if (type == 1001) {
                        if (lockScreen != null) {
                            lockScreen.setWorkspaceEnabled(false);
                        }
                    } else if (type == 1002) {
                        if (lockScreen != null) {
                            lockScreen.onUnlockAnimation();
                        }
                    } else if (type == 1003) {
                        if (lockScreen != null) {
                            lockScreen.onUnlockAnimation();
                        }
                    }

                } else if ("ACTION_NEWS".equals(intent.getAction())) {
                    // Type 0 opens the browser on the given URL. Type 1 restores the lock's window
                    // parameters and closes the browser.
                    int type = intent.getIntExtra("EXTRA_ACTION_NEWS", 0);
                    if (0 == type) {
                        String url = intent.getStringExtra("EXTRA_NEWS_URL");
                        String urlTitle = intent.getStringExtra("EXTRA_NEWS_TITLE");
                        showNewsBrowser(url, urlTitle);
                    } else if (1 == type) {
                        if (lockScreen != null) {
                            configureWindow(lockScreen);
                            windowManager.updateViewLayout(lockScreen, windowParams);
                        }
                        closeNewsBrowser();
                    }
                } else if ("ACTION_SHUFFLE_WALLPAPER".equals(intent.getAction())) {
                    // Action 0 adds the shuffle layout. Action 1 with a non-empty URL posts the
                    // download record, and with an empty string it removes the layout. A null URL
                    // passes the first test but is then skipped by downloadShuffleWallpaper.
                    int action = intent.getIntExtra("EXTRA_ACTION_SHUFFLE_WALLPAPER", -1);
                    if (0 == action) {
                        int imageTop = intent.getIntExtra("EXTRA_ACTION_SHUFFLE_IMAGE_TOP", 0);
                        setShuffleLayout(imageTop);
                    } else if (1 == action) {
                        String url = intent.getStringExtra("EXTRA_SHUFFLE_WALLAPAPER_DOWNLOAD_RECORD_URL");
                        if (!"".equals(url)) {
                            downloadShuffleWallpaper(url);
                        } else {
                            removeShuffleWallpaper();
                        }
                    }

                } else if ("ACTION_OPEN_CALCULATOR".equals(intent.getAction())) {
                    // Same password gate as the camera. Outside the delay interval, calculator
                    // type 1 (the default) shows the password prompt, while type 2 launches the
                    // app, removes the lock and starts the calculator watch with 800.
                    final String calPkgname = intent.getStringExtra("EXTRA_CALCULATOR_PKGNEMA");
                    if (LockStyleRouter.isDefaultStyle(passwordStyle)) {
                        CalculatorWatcher.launchApp(LockScreenManager.this.context, calPkgname);
                        unlockDelayed(500L);
                    } else {
                        long lastUnlockTime = lockerPrefs.getLong("UNLOCK_TIME", 0L);
                        long delayTime = lockerPrefs.getLong("DELAY_PASSWORD_TIME ", 0L);
                        boolean withInterval = CommonUtils.isWithinInterval(lastUnlockTime, delayTime);
                        if (withInterval) {
                            CalculatorWatcher.launchApp(LockScreenManager.this.context, calPkgname);
                            unlockDelayed(500L);
                        } else {
                            int calType = intent.getIntExtra("EXTRA_OPEN_CALCULATOR", 1);
                            if (calType == 1) {
                                if (lockScreen != null) {
                                    lockScreen.showMessage(calPkgname);
                                }
                            } else if (calType == 2) {
                                CalculatorWatcher.launchApp(LockScreenManager.this.context, calPkgname);
                                unlockDelayed(500L);
                                calculatorHandler.startWatch(LockScreenManager.this.context, 800);
                            }
                        }

                    }
                } else if ("ACTION_CALCULATOR_RETURN_LOCKER".equals(intent.getAction())) {
                    // The lock returns once the calculator package is no longer in front.
                    String topApp = LockerUtils.getTopPackageName(context);
                    if (!topApp.equals(LockStyleConstants.calculatorPackageName)) {
                        calculatorHandler.stopWatch(LockScreenManager.this.context);
                        tryShowLockScreen();
                    }
                } else if ("ACTION_PLUGIN_TIMER_NOTIFY".equals(intent.getAction())) {
                    // Reloads every timer from a new TimerDao into the shown lock.
                    if (lockScreen != null) {
                        TimerDao tminerStore = new TimerDao(LockScreenManager.this.context);
                        lockScreen.setTimerItems(tminerStore.queryAll());
                    }
                } else if ("ACTION_FINGERPRINT".equals(intent.getAction())) {
                    // Flag 0 shows the reset notice. Flag 1 posts a disabled card with a fixed id
                    // and, when the identify extra is set, opens that card's prompt with a failure
                    // notice.
                    int fingerprintType = intent.getIntExtra("FINGERPRINT_FLAG", 0);
                    if (fingerprintType == 0) {
                        setLockScreenStyle(R.string.password_fingerprint_reset);
                    } else if (fingerprintType == 1 && lockScreen != null) {
                        LockScreenCallback msg = new LockScreenCallback();
                        msg.setTime(System.currentTimeMillis());
                        msg.title = LockScreenManager.this.context.getString(R.string.password_fingerprint_disabled);
                        msg.content = LockScreenManager.this.context.getString(R.string.password_fingerprint_disabled_message);
                        msg.setId("FINGERPRINT_FLAG");
                        msg.packageName = "FINGERPRINT_FLAG";
                        msg.icon = LockScreenManager.this.context.getResources().getDrawable(R.drawable.fingerprint_icon);
                        lockScreen.setLockScreenCallback(msg);
                        messageListHolder.addMessage(msg);

                        boolean isFingerprint = intent.getBooleanExtra("FINGERPRINT_FLAG_IDENTIFY ", false);
                        if (isFingerprint) {
                            lockScreen.showMessage("FINGERPRINT_FLAG");
                            setLockScreenStyle(R.string.password_fingerprint_fail);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles new and deleted messages. It adds messages even when no lock is shown, so the
     * notification panel lists them later. A message only adds or removes its card: the lock stays
     * on the page it shows, and a card is opened by the user's swipe on it.
     */
    private class AppMessageReceiver extends BroadcastReceiver {

        public AppMessageReceiver register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_SHOW_APP_MESSAGE");
            intentFilter.addAction("ACTION_DELETE_APP_MESSAGE");
            registerAppReceiver(this, intentFilter);
            return this;
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String pkgname = intent.getStringExtra("EXTRA_PKGNAME");
                if ("ACTION_SHOW_APP_MESSAGE".equals(intent.getAction())) {
                    try {
                        LockScreenCallback message = new LockScreenCallback();
                        int type = intent.getIntExtra("EXTRA_MESSAGE_TYPE", 0);
                        String title;
                        String content;
                        Drawable icon;
                        String messageId;
                        String packageName;
                        // Types 3, 5 and 6 build the weather, wallpaper and style cards from app
                        // data. Weather is skipped when WEATHER_NOTIFY is off or no weather data
                        // exists.
                        if (type == 3) {
                            boolean hasWeatherNotify = sharedPrefs.getBoolean("WEATHER_NOTIFY", true);
                            if (!hasWeatherNotify) {
                                return;
                            }
                            WeatherInfo weatherInfo = LockerApplication.sWeatherManager;
                            if (weatherInfo == null) {
                                return;
                            }
                            title = LockScreenManager.this.context.getString(R.string.message_weather_title, weatherInfo.getWeatherText(), weatherInfo.getTemperature());
                            content = LockScreenManager.this.context.getString(R.string.message_check_more_text);
                            icon = LockScreenManager.this.context.getResources().getDrawable(weatherInfo.getIconResId());
                            messageId = "KEY_MESSAGE_WEATHER";
                            packageName = "PACKAGE_CHECK_MORE_WEATHER";
                        } else if (type == 5) {
                            title = LockScreenManager.this.context.getString(R.string.message_wallpaper_updated_title);
                            content = LockScreenManager.this.context.getString(R.string.message_check_more_text);
                            icon = LockScreenManager.this.context.getResources().getDrawable(R.drawable.music_icon);
                            messageId = "KEY_WALLPAPER_UPDATED";
                            packageName = "PACKAGE_CHECK_MORE_WALLPAPER";
                        } else if (type == 6) {
                            title = LockScreenManager.this.context.getString(R.string.message_style_updated_title);
                            content = LockScreenManager.this.context.getString(R.string.message_check_more_text);
                            icon = LockScreenManager.this.context.getResources().getDrawable(R.drawable.music_icon);
                            messageId = "KEY_MAIN_SCREEN_STYLE_UPDATED";
                            packageName = "PACKAGE_CHECK_MORE_MAIN_SCREEN_STYLE";
                        } else {
                            // On the newer path, the id, key and notification id come from the
                            // extras. The older path uses the package name as the id and falls
                            // back to the app label when no title is given.
                            if (LockerUtils.isApi18OrAbove()) {
                                title = intent.getStringExtra("EXTRA_TITLE");
                                content = intent.getStringExtra("EXTRA_CONTENT_TEXT");
                                messageId = intent.getStringExtra("EXTRA_PKGNAME_ID");
                                if (Build.VERSION.SDK_INT >= 21) {
                                    message.setKey(intent.getStringExtra("EXTRA_KEY"));
                                }
                                message.setNotificationId(intent.getIntExtra("EXTRA_ID", 0));
                                packageName = intent.getStringExtra("EXTRA_PKGNAME");
                            } else {
                                packageName = intent.getStringExtra("EXTRA_PKGNAME");
                                // An unknown package throws NameNotFoundException, which the catch
                                // below logs, and no card is added.
                                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                                title = TextUtils.isEmpty(intent.getStringExtra("EXTRA_TITLE"))
                                        ? applicationInfo.loadLabel(packageManager).toString()
                                        : intent.getStringExtra("EXTRA_TITLE");
                                content = intent.getStringExtra("EXTRA_CONTENT_TEXT");
                                messageId = packageName;
                            }

                            if ("com.android.mms".equals(packageName)) {
                                icon = LockScreenManager.this.context.getResources().getDrawable(R.drawable.android_mms);
                            } else {
                                // Remembers whether the last message came from the phone app,
                                // which decides the missed-call card after a call.
                                isPhoneCall = "com.android.phone".equals(packageName);
                                if (intent.getParcelableExtra("EXTRA_ICON_BITMAP") != null) {
                                    message.setBitmap((Bitmap) intent.getParcelableExtra("EXTRA_ICON_BITMAP"));
                                }
                                icon = packageManager.getApplicationIcon(packageName);
                            }
                        }
                        message.setTime(System.currentTimeMillis());
                        message.setTitle(title);
                        message.setContent(content);
                        message.setId(messageId);
                        message.setPackageName(packageName);
                        message.setIcon(icon);
                        message.setType(type);

                        // Cards without a package or a title are dropped. The rest always go into
                        // the list, and they also reach the lock view only when preview is
                        // enabled, the sender is a messaging app that is not a launcher, and a
                        // lock exists.
                        if (!TextUtils.isEmpty(message.getPackageName()) && !TextUtils.isEmpty(message.getTitle())) {
                            if (LockerUtils.isNotificationPreviewEnabled() && !LockerUtils.launcherPackages.contains(pkgname) && LockScreenService.messagingApps.contains(pkgname) && lockScreen != null) {
                                acquireWakeLock();
                                lockScreen.setLockScreenCallback(message);
                            }
                            messageListHolder.addMessage(message);
                        }
                    } catch (Exception e) {
                        DebugLog.logWarning("LockScreenManager", "" + e.getMessage());
                    }
                } else if ("ACTION_DELETE_APP_MESSAGE".equals(intent.getAction())) {
                    try {
                        // Deletion is matched by EXTRA_PKGNAME_ID, the same value used as the card
                        // id when the card was shown.
                        String pkg = intent.getStringExtra("EXTRA_PKGNAME_ID");
                        if (!LockerUtils.launcherPackages.contains(pkgname) && LockScreenService.messagingApps.contains(pkgname) && lockScreen != null) {
                            lockScreen.showMessageWithFlag(pkg, true);
                        }
                        messageListHolder.updateMessage(pkg, true);
                        // The clean card also has a system notification with id 1001, which is
                        // cancelled together with the card.
                        if ("com.valrator.lockscreen.locker-1001".equals(pkg)) {
                            NotificationManager manager = (NotificationManager) LockScreenManager.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (manager != null) {
                                manager.cancel(1001);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logWarning("LockScreenManager", "" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Closes the browser window and restores the lock's window parameters when the browser reports
     * it closed.
     */
    private class BrowserCloseListener implements BrowserViewHelper.OnCloseListener {

        @Override
        public void onClose() {
            closeNewsBrowser();
        }
    }

}
