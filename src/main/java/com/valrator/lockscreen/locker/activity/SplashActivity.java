/*
 * Startup screen of the lock-screen app. It shows a splash image, runs one-time setup on first
 * launch, and can import a lock theme sent by another installed package before opening
 * MainActivity. onCreate fills the prefs fields and posts prepareWallpaperAsync to
 * LockerApplication.sBitmapHandler. That runnable prepares the pattern images or the wallpaper and
 * then calls openMainScreen. openMainScreen either sends a delayed message to the static
 * SplashHandler or, once onDestroy has cleared it, starts MainActivity directly on the UI thread.
 * Both launch paths pass the static notificationType on to MainActivity.
 */
package com.valrator.lockscreen.locker.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.analytics.agent.SessionAgent;
import com.appsflyer.adx.custom.Util;
import com.bumptech.glide.Glide;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicDatabase;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicInfo;
import com.valrator.lockscreen.locker.activity.wallpaper.WallpaperStorage;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.MusicUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.SystemUtils;
import com.valrator.lockscreen.locker.utils.image.ImageCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds between openMainScreen scheduling message 0 and SplashHandler starting
     * MainActivity.
     */
    private final int splashDelayMs = 2000;
    /**
     * Static so that the static SplashHandler can read it. It is reset to 0 on each onCreate and
     * read when the MainActivity intent is built, not when the launch is scheduled. A value of 1
     * also adds EXTRA_NEED_UPDATE.
     */
    private static int notificationType = 0;
    private BasedPrefs preferences;
    private LockerSettings lockScreenPrefs;
    private AppPrefs soundPrefs;
    /**
     * Created in onCreate and set to null in onDestroy. openMainScreen checks whether it is null
     * to pick the delayed launch or the direct launch.
     */
    private static SplashHandler splashHandler;
    /**
     * Holds the IS_SPLASHACTIVITY_ALIVE flag, which is true between onCreate and onDestroy.
     */
    private SharedPrefStore appState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // The layout parameters are edited in place and only take effect when setAttributes is
        // called below.
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Keeps the display on while the splash is visible.
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        if (Build.VERSION.SDK_INT >= 19) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above the status and navigation bars are made translucent, so the
            // splash image can reach under them.
            attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        window.setAttributes(attrs);

        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_start);
        Util.initSDK();
        // 应用已经启动
        appState = SharedPrefStore.getInstance(getApplicationContext());
        // Set here and cleared in onDestroy, so other code reading the store can tell that this
        // activity is running.
        appState.putBoolean("IS_SPLASHACTIVITY_ALIVE", true);

        ImageView splashImage = (ImageView) findViewById(R.id.splash_image);
        // The splash image is a bundled asset that Glide loads by its android_asset URI.
        Glide.with(this).load("file:///android_asset/splash_wallpaper_14.png").into(splashImage);
        // Screen metrics are saved before any wallpaper or theme work that scales to screen size.
        LockerUtils.saveScreenMetrics(this);
        // A new handler is created each time, replacing any static one left from an earlier
        // instance.
        splashHandler = new SplashHandler(this);

        // initialize preferences
        preferences = new BasedPrefs(LockerApplication.getInstance());
        soundPrefs = new AppPrefs(LockerApplication.getInstance());
        // Must come after preferences is assigned, because the posted runnable reads it. Because
        // the work is posted, it may run before or after the rest of onCreate, depending on
        // sBitmapHandler.
        prepareWallpaperAsync();
        // FIRST_INSTALL defaults to true, so this branch runs once and is then turned off.
        if (preferences.getBoolean("FIRST_INSTALL", true)) {
            // 首次安装应用
            preferences.putBoolean("FIRST_INSTALL", false);
            // Copies one fixed pair of default pattern images into the app directory.
            applyDefaultPatternPaths();
            // The version code and update time are recorded so that later starts can compare
            // against them.
            preferences.putInt("VERSION_CODE", SystemUtils.getVersionCode(getApplicationContext()));
            preferences.putLong("UPDATE_TIME", System.currentTimeMillis());
            // Songs are scanned off the UI thread. Any exception ends the import silently, leaving
            // the music database without these rows.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<MusicInfo> songList = new ArrayList<MusicInfo>();
                        MusicUtils.loadFilteredSongs(LockerApplication.getInstance(), songList);
                        MusicDatabase database = MusicDatabase.getInstance(LockerApplication.getInstance());
                        ArrayList<ContentValues> values = new ArrayList<ContentValues>();
                        // Each song becomes one ContentValues row, so the rows are in the same
                        // order as the song list.
                        for (int i = 0; i < songList.size(); i++) {
                            values.add(database.toContentValues(songList.get(i)));
                        }
                        // All rows are inserted in a single call after the loop, rather than one
                        // insert per song.
                        MusicDatabase.getInstance(LockerApplication.getInstance()).insertAll(values);
                    } catch (Exception e) {
                    }
                }
            }).start();
        } else {
            // On later starts the stored version code is only refreshed when a newer version is
            // reported.
            if (SystemUtils.isNewVersionAvailable(getApplicationContext(), preferences)) {
                preferences.putInt("VERSION_CODE", SystemUtils.getVersionCode(getApplicationContext()));
            }
        }

        // Another one-time block with its own flag, independent of FIRST_INSTALL.
        if (preferences.getBoolean("THIRD_INSTALL", true)) {
            preferences.putBoolean("THIRD_INSTALL", false);
            AppPrefs ringPrefs = new AppPrefs(this);
            // The default unlock ring is only filled in when unlock sound is already on. The
            // summary becomes the default string and UNLOCK_RING becomes "1".
            if (ringPrefs.getBoolean(
                    "PLAY_UNLOCK_SOUND",
                    false)) {
                ringPrefs.putString(
                        "SYSTEM_RING_DEFAULT_SUMMARY",
                        getResources().getString(
                                R.string.show_sound_default_summary_default));
                ringPrefs.putString(
                        "UNLOCK_RING",
                        "1");
            }
        }

        // Each start opens the first page unless it comes from the tools notification.
        notificationType = 0;
        // Any exception while reading the launching intent is swallowed, which leaves
        // notificationType at 0.
        try {
            final Intent mIntent = getIntent();
            // A theme is imported only when EXTRA_INTENT_FROM is non-empty. PACKAGE_NAME names the
            // source package, and the path extras are drawable names inside that package.
            if (mIntent != null && !TextUtils.isEmpty(mIntent.getStringExtra("EXTRA_INTENT_FROM"))) {
                final ScreenSize screenSize = ScreenSize.getInstance();
                final String pkgName = mIntent.getStringExtra("PACKAGE_NAME");
                final String backgroundPath = mIntent.getStringExtra("BACKGROUND_BITMAP_PATH");
                // Returns null when the package or drawable cannot be loaded, and then none of the
                // theme work below runs.
                final Bitmap backgroundBitmap = loadPluginBitmap(LockerApplication.getInstance(), pkgName, backgroundPath);
                if (backgroundBitmap != null) {
                    // The heavy bitmap work runs on sBitmapHandler, not inside onCreate. An
                    // exception stops the remaining steps silently.
                    LockerApplication.sBitmapHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The old wallpapers are recycled first. The new bitmap is then saved
                            // as the background, blurred and broadcast, and it is only recycled
                            // after every step that reads it.
                            try {
                                // recycle the previous background bitmap
                                LockerUtils.recycleAllWallpaperBitmaps(LockerApplication.getInstance());
                                LockerUtils.saveBitmapPng(LockerUtils.getBackgroundPath(LockerApplication.getInstance()), backgroundBitmap);
                                LockerUtils.applyBackgroundBlur(SplashActivity.this, backgroundBitmap);
                                LockerUtils.broadcastWallpaperTypeZero(LockerApplication.getInstance());
                                LockerUtils.broadcastWallpaperTypeTwo(SplashActivity.this);
                                // The theme values are written into the shared LockerSettings
                                // instance returned by getInstance.
                                lockScreenPrefs = LockerSettings.getInstance(LockerApplication.getInstance());
                                lockScreenPrefs.customBackgroundEnabled = true;
                                lockScreenPrefs.customBackgroundPath = backgroundPath;
                                backgroundBitmap.recycle();
                                // The style is read first, defaulting to the current one, because
                                // the password style is derived from it on the next line.
                                lockScreenPrefs.unlockStyle = mIntent.getIntExtra("UNLOCK_STYLE", lockScreenPrefs.unlockStyle);
                                lockScreenPrefs.unlockPasswordStyle = LockStyleRouter.toLockType(lockScreenPrefs.unlockStyle);
                                preferences.putBoolean("FRIST_PASSWORD_STYLE", false);
                                lockScreenPrefs.calendarColor = mIntent.getIntExtra("CALENDAR_COLOR", lockScreenPrefs.calendarColor);
                                // Image sets are scaled to this width.
                                int screenWidth = screenSize.width;
                                String lockPath, lockPathAlpha;
                                // The unlock style picks which extras are read. Styles 1, 3 and 4
                                // write images to app storage, style 0 only copies a color, and
                                // any other value does nothing here.
                                switch (lockScreenPrefs.unlockStyle) {
                                    case 0:
                                        // The slide color follows the calendar color. For example,
                                        // if CALENDAR_COLOR is sent, unlock style 0 uses that same
                                        // value.
                                        lockScreenPrefs.slideColor = lockScreenPrefs.calendarColor;
                                        break;
                                    case 1:
                                        // The normal and pressed pattern images come from the two
                                        // PATTERN_BITMAP_*_PATH extras and are saved to the
                                        // pattern-in-app paths.
                                        lockScreenPrefs.lockPatternSource = "PATTERN_IN_APP";
                                        lockPath = mIntent.getStringExtra("PATTERN_BITMAP_NORMAL_PATH");
                                        lockPathAlpha = mIntent.getStringExtra("PATTERN_BITMAP_PRESSED_PATH");
                                        // normal pattern
                                        Bitmap normalBitmap = loadPluginBitmap(LockerApplication.getInstance(), pkgName, lockPath);
                                        // Each loaded bitmap is saved, and then recycled only if
                                        // it is non-null and not already recycled.
                                        LockerUtils.saveBitmapPng(LockerUtils.getPtInNormalPath(LockerApplication.getInstance()), normalBitmap);
                                        if (normalBitmap != null && !normalBitmap.isRecycled()) {
                                            normalBitmap.recycle();
                                        }
                                        // pressed pattern
                                        Bitmap alphaBitmap = loadPluginBitmap(LockerApplication.getInstance(), pkgName, lockPathAlpha);
                                        LockerUtils.saveBitmapPng(LockerUtils.getPtInPressedPath(LockerApplication.getInstance()), alphaBitmap);
                                        if (alphaBitmap != null && !alphaBitmap.isRecycled()) {
                                            alphaBitmap.recycle();
                                        }
                                        break;
                                    case 2:
                                        // digit color and shape
                                        lockScreenPrefs.digitShapeResId = mIntent.getIntExtra("DIGIT_SHAPE_RESID", lockScreenPrefs.digitShapeResId);
                                        lockScreenPrefs.digitColor = mIntent.getIntExtra("DIGIT_COLOR", lockScreenPrefs.digitColor);
                                        break;
                                    case 3:
                                        // Up to ten images, one per bitmapPathKeys entry, are
                                        // saved as pnin_mask_0 to pnin_mask_9. A missing image is
                                        // skipped without stopping the loop.
                                        for (int i2 = 0; i2 < 10; i2++) {
                                            Bitmap originalBitmap;
                                            String scaledPath = "pnin_mask_" + i2 + ".jpg";
                                            String imgPath = mIntent.getStringExtra(bitmapPathKeys[i2]);
                                            originalBitmap = loadPluginBitmap(LockerApplication.getInstance(), pkgName, imgPath);
                                            if (originalBitmap == null) {
                                                continue;
                                            }

                                            int width = originalBitmap.getWidth();
                                            // Images are scaled uniformly so that their width
                                            // matches the screen. For example, a 720x1280 image on
                                            // a 1080-wide screen gets a ratio of 1.5 and becomes
                                            // 1080x1920.
                                            if (width != screenWidth) // adapte screen width automatically
                                            {
                                                float scaleRatio = (float) screenWidth / width;
                                                Matrix matrix = new Matrix();
                                                matrix.postScale(scaleRatio, scaleRatio);
                                                // createBitmap returns a new bitmap, so both the
                                                // original and the scaled copy are recycled after
                                                // saving.
                                                Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, originalBitmap.getHeight(), matrix, true);
                                                LockerUtils.saveBitmapWithFormat(LockerUtils.getDataPath(LockerApplication.getInstance(), scaledPath), scaledBitmap, Bitmap.CompressFormat.PNG);
                                                originalBitmap.recycle();
                                                scaledBitmap.recycle();
                                            } else {
                                                // An image that already matches the screen width is
                                                // saved unscaled.
                                                LockerUtils.saveBitmapWithFormat(LockerUtils.getDataPath(LockerApplication.getInstance(), scaledPath), originalBitmap, Bitmap.CompressFormat.PNG);
                                                originalBitmap.recycle();
                                            }
                                        }
                                        break;
                                    case 4:
                                        // Uses only the first nine bitmapPathKeys entries,
                                        // producing ppin_mask_0 to ppin_mask_8 with the same skip
                                        // and scale rules as the loop above.
                                        for (int j = 0; j < 9; j++) {
                                            Bitmap originalBitmap;
                                            String scaledPath = "ppin_mask_" + j + ".jpg";
                                            String imgPath = mIntent.getStringExtra(bitmapPathKeys[j]);
                                            originalBitmap = loadPluginBitmap(LockerApplication.getInstance(), pkgName, imgPath);
                                            if (originalBitmap == null) {
                                                continue;
                                            }

                                            int width = originalBitmap.getWidth();
                                            if (width != screenWidth) // adapte screen width automatically
                                            {
                                                float scaleRatio = (float) screenWidth / width;
                                                Matrix matrix = new Matrix();
                                                matrix.postScale(scaleRatio, scaleRatio);
                                                Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, originalBitmap.getHeight(), matrix, true);
                                                LockerUtils.saveBitmapWithFormat(LockerUtils.getDataPath(LockerApplication.getInstance(), scaledPath), scaledBitmap, Bitmap.CompressFormat.PNG);
                                                originalBitmap.recycle();
                                                scaledBitmap.recycle();
                                            } else {
                                                LockerUtils.saveBitmapWithFormat(LockerUtils.getDataPath(LockerApplication.getInstance(), scaledPath), originalBitmap, Bitmap.CompressFormat.PNG);
                                                originalBitmap.recycle();
                                            }
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
            // EXTRA_NOTIFICATION is only honored when EXTRA_NOTIFICATION_FROM is non-empty, and it
            // defaults to 0.
            if (mIntent != null && !TextUtils.isEmpty(mIntent.getStringExtra("EXTRA_NOTIFICATION_FROM"))) {
                notificationType = mIntent.getIntExtra("EXTRA_NOTIFICATION", 0);
            }
        } catch (Exception e) {
        }

        // Runs on every start, whether or not a theme was imported.
        WallpaperStorage.syncWallpaperFiles(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so that the session agent sees when this screen is in the
        // foreground.
        SessionAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionAgent.onPause(this);
    }

    /**
     * Index [2][7] is used in both icon-set tables, so the normal and pressed images come from the
     * same set.
     */
    public void applyDefaultPatternPaths() {
        LockerUtils.copyWallpaperToAppDir(LockerApplication.getInstance(),
                LockStyleConstants.normalIconSets[2][7],
                LockStyleConstants.pressedIconSets[2][7]);
    }

    public void prepareWallpaperAsync() {
        LockerApplication.sBitmapHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap defaultBitmap;
                // SECOND_INSTALL defaults to true. The first run writes the default pattern
                // images, and each later run instead handles the wallpaper.
                if (preferences.getBoolean("SECOND_INSTALL", true)) {
                    // 第二次安装应用
                    preferences.putBoolean("SECOND_INSTALL", false);
                    // normal pattern
                    defaultBitmap = BitmapFactory.decodeResource(LockerApplication.getInstance().getResources(), R.drawable.ptnormal);
                    // An existing pattern file is never overwritten. Each decoded bitmap is
                    // recycled whether or not it was saved.
                    if (!(new File(LockerUtils.getPtNormalPath(LockerApplication.getInstance())).exists())
                            && defaultBitmap != null) {
                        LockerUtils.saveBitmapWithFormat(
                                LockerUtils.getPtNormalPath(LockerApplication.getInstance()),
                                defaultBitmap, Bitmap.CompressFormat.PNG);
                    }
                    if (defaultBitmap != null) {
                        defaultBitmap.recycle();
                    }
                    // pressed pattern
                    defaultBitmap = BitmapFactory.decodeResource(LockerApplication.getInstance().getResources(), R.drawable.ptpressed);
                    if (!(new File(LockerUtils.getPtPressedPath(LockerApplication.getInstance())).exists())
                            && defaultBitmap != null) {
                        LockerUtils.saveBitmapWithFormat(
                                LockerUtils.getPtPressedPath(LockerApplication.getInstance()),
                                defaultBitmap, Bitmap.CompressFormat.PNG);
                    }
                    if (defaultBitmap != null) {
                        defaultBitmap.recycle();
                    }

                } else {
                    // The bundled default wallpaper is installed when background index 0 is
                    // selected and the recorded default differs from this asset URI. Because the
                    // URI is then recorded, this only happens again if that preference changes.
                    int defaultIndex = preferences.getInt("CURRENT_BACKGROUND_INDEX", 0);
                    if (defaultIndex == 0 && !preferences.getString("DEFAULT_WALLPAPER_PREF",
                            "").equals("file:///android_asset/wallpaper/default_wallpaper3.jpg")) {
                        loadDefaultWallpaperFromAssets();
                        preferences.putString("DEFAULT_WALLPAPER_PREF",
                                "file:///android_asset/wallpaper/default_wallpaper3.jpg");

                        LockerUtils.broadcastWallpaperTypeZero(SplashActivity.this);
                        LockerUtils.broadcastWallpaperTypeTwo(SplashActivity.this);
                    } else {
                        Bitmap bitmapBg;
                        // Otherwise the saved background is decoded at screen size and blurred
                        // again. A null decode is passed on as is and is not recycled.
                        bitmapBg = ImageCache.decodeBitmap(null, LockerUtils.getBackgroundPath(LockerApplication.getInstance()),
                                ScreenSize.getInstance().width, ScreenSize.getInstance().height);
                        LockerUtils.applyBackgroundBlur(SplashActivity.this, bitmapBg);
                        if (bitmapBg != null) {
                            bitmapBg.recycle();
                        }
                    }
                }
                // Reached after whichever branch ran, so the main screen opens only after the
                // wallpaper work on this handler is done.
                openMainScreen();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 应用已经关闭
        if (appState != null) {
            appState.putBoolean("IS_SPLASHACTIVITY_ALIVE", false);
        }
        // Clearing the static handler makes a later openMainScreen call take the direct
        // runOnUiThread path.
        splashHandler = null;
        super.onDestroy();
    }

    private void openMainScreen() {
        // The handler was created on the thread that ran onCreate, so message 0 is handled there
        // after splashDelayMs.
        if (splashHandler != null) {
            splashHandler.sendEmptyMessageDelayed(0, splashDelayMs);
        } else {
            // When there is no handler, MainActivity starts at once with no splash delay.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this,
                            MainActivity.class);
                    // CLEAR_TOP brings an existing MainActivity to the top by clearing the
                    // activities above it, instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXTRA_NOTIFICATION", notificationType);
                    if (notificationType == 1) {
                        intent.putExtra("EXTRA_NEED_UPDATE", true);
                    }
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * Extra keys for the picture images, indexed by digit 0 to 9. Style 3 reads all ten and style
     * 4 reads the first nine.
     */
    public static final String[] bitmapPathKeys = {
            "PICTURE_BITMAP_PATH_ZERO", "PICTURE_BITMAP_PATH_ONE",
            "PICTURE_BITMAP_PATH_TWO","PICTURE_BITMAP_PATH_THREE",
            "PICTURE_BITMAP_PATH_FOUR", "PICTURE_BITMAP_PATH_FIVE",
            "PICTURE_BITMAP_PATH_SIX","PICTURE_BITMAP_PATH_SEVEN",
            "PICTURE_BITMAP_PATH_EIGHT", "PICTURE_BITMAP_PATH_NINE"
    };

    private void loadDefaultWallpaperFromAssets() {
        Bitmap defaultBitmap = null;
        InputStream ins = null;
        AssetManager am = getAssets();
        // AssetManager.open takes a path relative to the assets folder, so the 22-character URI
        // prefix is dropped, leaving wallpaper/default_wallpaper3.jpg.
        try {
            // strip the "file:///android_asset/" prefix
            ins = am.open("file:///android_asset/wallpaper/default_wallpaper3.jpg".substring(22));
            defaultBitmap = BitmapFactory.decodeStream(ins);
        } catch (IOException e) {
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }

        // If the asset could not be opened or decoded, nothing is saved or blurred.
        if (defaultBitmap != null) {
            LockerUtils.saveBitmapPng(
                    LockerUtils.getBackgroundPath(LockerApplication.getInstance()), defaultBitmap);
            LockerUtils.applyBackgroundBlur(this, defaultBitmap);
        }

        if (defaultBitmap != null) {
            defaultBitmap.recycle();
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a pending delayed message
     * does not keep a destroyed activity reachable.
     */
    private static class SplashHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public SplashHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped and nothing is
            // launched.
            if (activityRef.get() != null) {
                switch (msg.what) {
                    // Only message 0, sent by openMainScreen, is handled. It builds the same
                    // MainActivity intent as the direct path.
                    case 0:
                        Intent intent = new Intent(activityRef.get(),
                                MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        intent.putExtra("EXTRA_NOTIFICATION",
                                notificationType);
                        if (notificationType == 1) {
                            intent.putExtra("EXTRA_NEED_UPDATE",
                                    true);
                        }
                        activityRef.get().startActivity(intent);
                        activityRef.get().finish();
                        break;
                }
            }
        }
    }

    /**
     * Decodes a drawable resource by name from another installed package. Any Exception or
     * OutOfMemoryError gives null.
     */
    private Bitmap loadPluginBitmap(Context context, String pkgName, String name) {
        Bitmap bitmap = null;
        try {
            // CONTEXT_IGNORE_SECURITY lets the other package's context be created for resource
            // access, but its code is not loaded.
            Context pkgContext = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = pkgContext.getResources();
            // getIdentifier returns 0 when no drawable has this name in pkgName.
            int resId = resources.getIdentifier(name, "drawable", pkgName);
            bitmap = BitmapFactory.decodeResource(pkgContext.getResources(), resId);
        } catch (Exception e) {

        } catch (OutOfMemoryError outOfMemoryError) {

        }
        return bitmap;
    }

}
