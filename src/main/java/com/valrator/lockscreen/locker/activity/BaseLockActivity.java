/*
 * Base activity that draws the lock wallpaper behind its layout. It shows either the plain
 * wallpaper with an optional blur whose strength follows blurLevel, or a further-blurred copy in a
 * separate view. onCreate picks the wallpaper source, setContentView looks up the two image views,
 * and setupToolbar or setStatusBarTranslucent chooses which loader runs, so the layout must be set
 * before either is called. Blurred bitmaps are shared through ImageCache under two keys, so later
 * screens reuse them instead of recomputing them. setBlurLevel redraws at once for a new slider
 * value, and onSelectionChanged saves the chosen level.
 */
package com.valrator.lockscreen.locker.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.image.BitmapBlur;
import com.valrator.lockscreen.locker.utils.image.ImageCache;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;

import java.io.File;

public class BaseLockActivity extends BaseLockActivity2 {
    private String wallpaperPath;
    private RecyclingImageView wallpaperView;
    private RecyclingImageView blurView;
    private AppPrefs settings;
    /**
     * Blur slider value, divided by 10 to get the blur radius, so values below 10 add no blur.
     */
    protected int blurLevel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new AppPrefs(LockerApplication.getInstance());
        // The saved background is used only if its file really exists; otherwise the bundled asset
        // is used, so a deleted custom background still shows something.
        if (new File(LockerUtils.getBackgroundPath(LockerApplication.getInstance())).exists()) {
            wallpaperPath = LockerUtils.getBackgroundPath(LockerApplication.getInstance());
        } else {
            wallpaperPath = "file:///android_asset/wallpaper/default_wallpaper3.jpg";
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Views are looked up right after inflation, so a subclass must set its layout through
        // this method before any wallpaper loader runs, or the loaders get null views.
        super.setContentView(layoutResID);
        findBackgroundViews();
    }

    private void findBackgroundViews() {
        wallpaperView = (RecyclingImageView) findViewById(R.id.background_bg);
        blurView = (RecyclingImageView) findViewById(R.id.background_blur);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The toolbar is already wired by setContentView; this shows the wallpaper behind the screen,
     * blurred when setBlur, as setStatusBarTranslucent does.
     */
    protected void setupToolbar(boolean setBlur) {
        setStatusBarTranslucent(setBlur);
    }

    protected void setStatusBarTranslucent(final boolean setBlur) {
        // A one-shot flag: it is cleared before the refresh, so the blurred cache is rebuilt once
        // for each downloaded shuffle wallpaper.
        if (settings.getBoolean("SHUFFLE_WALLPAPER_DOWNLOADED", false)) {
            settings.putBoolean("SHUFFLE_WALLPAPER_DOWNLOADED", false);
            LockerUtils.refreshBlurWallpaper(LockerApplication.getInstance());
        }
        // Blur is used only when the caller asks for it and the VISUAL_BLUR setting, which is on
        // by default, allows it.
        if (setBlur && settings.getBoolean("VISUAL_BLUR", true)) {
            loadBlurredWallpaper();
        } else {
            loadWallpaper();
        }
    }

    private void loadWallpaper() {
        if (!TextUtils.isEmpty(wallpaperPath)) {
            ImageCache.getInstance(this).load(wallpaperPath, wallpaperView,
                    ScreenSize.getInstance().width, ScreenSize.getInstance().height,
                    true, new ImageCache.ImageLoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            // Example: blurLevel 35 gives radius 3, while any level from 0 to 9
                            // gives radius 0 and skips blurring.
                            int progress = blurLevel;
                            int radius = progress / 10;
                            if (radius >= 1) {
                                Bitmap blurBitmap = ImageCache.getInstance(LockerApplication.getInstance())
                                        .get("KEY_WALLPAPER_BG_BLUR");
                                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        // The stale cached blur is recycled before the new one
                                        // replaces it under the same key, so only one
                                        // background-blur bitmap stays in use. If the freshly
                                        // loaded bitmap is unusable, the cached one is shown
                                        // instead.
                                        blurBitmap.recycle();
                                        Bitmap newWallpaperBg = BitmapBlur.blur(bitmap, radius);
                                        if (newWallpaperBg != null && !newWallpaperBg.isRecycled()) {
                                            ImageCache.getInstance(LockerApplication.getInstance())
                                                    .put("KEY_WALLPAPER_BG_BLUR", newWallpaperBg);
                                            wallpaperView.setImageBitmap(newWallpaperBg);
                                        }
                                    } else {
                                        wallpaperView.setImageBitmap(blurBitmap);
                                    }
                                } else {
                                    // No usable cached blur exists, so one is built from the
                                    // loaded bitmap and stored for reuse.
                                    Bitmap newWallpaperBg = BitmapBlur.blur(bitmap, radius);
                                    if (newWallpaperBg != null && !newWallpaperBg.isRecycled()) {
                                        ImageCache.getInstance(LockerApplication.getInstance())
                                                .put("KEY_WALLPAPER_BG_BLUR", newWallpaperBg);
                                        wallpaperView.setImageBitmap(newWallpaperBg);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private void loadBlurredWallpaper() {
        // A cached blur is shown at once with no decoding; only on a cache miss is the wallpaper
        // loaded and blurred.
        Bitmap blurBitmap = ImageCache.getInstance(getApplicationContext())
                .get("KEY_WALLPAPER_BLUR");
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurView.setImageBitmap(blurBitmap);
        } else {
            if (!TextUtils.isEmpty(wallpaperPath)) {
                ImageCache.getInstance(this).load(wallpaperPath, wallpaperView,
                        ScreenSize.getInstance().width, ScreenSize.getInstance().height,
                        true, new ImageCache.ImageLoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                Bitmap blurWallpaper;
                                // This path reads the saved progress, not blurLevel, so it draws
                                // the persisted look rather than an unsaved slider value.
                                int blurProgress = appPreferences.getInt("BACKGROUND_BLUR_PROGRESS", 0);
                                int blurRaduis = blurProgress / 10;
                                if (blurRaduis >= 1) {
                                    Bitmap wallpaperBg = ImageCache.getInstance(LockerApplication.getInstance())
                                            .get("KEY_WALLPAPER_BG_BLUR");
                                    if (wallpaperBg == null || wallpaperBg.isRecycled()) {
                                        // The radius blur is reused from the cache when present,
                                        // or else computed and cached. It is then blurred again to
                                        // give the layer stored under KEY_WALLPAPER_BLUR. Example:
                                        // a saved progress of 20 gives radius 2 before the second
                                        // pass.
                                        wallpaperBg = BitmapBlur.blur(bitmap, blurRaduis);
                                        if (wallpaperBg != null && !wallpaperBg.isRecycled()) {
                                            ImageCache.getInstance(LockerApplication.getInstance())
                                                    .put("KEY_WALLPAPER_BG_BLUR", wallpaperBg);
                                        }
                                    }
                                    blurWallpaper = BitmapBlur.blur(wallpaperBg);
                                } else {
                                    blurWallpaper = BitmapBlur.blur(bitmap);
                                }

                                if (blurWallpaper != null && !blurWallpaper.isRecycled()) {
                                    ImageCache.getInstance(LockerApplication.getInstance())
                                            .put("KEY_WALLPAPER_BLUR", blurWallpaper);
                                    blurView.setImageBitmap(blurWallpaper);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Applies a new slider value at once without saving it; onSelectionChanged must be called to
     * persist it.
     */
    public void setBlurLevel(int progress) {
        blurLevel = progress;
        loadWallpaper();
    }

    protected void onSelectionChanged() {
        // Persists the level, then has LockerUtils rebuild the blurred wallpaper and announce the
        // change.
        appPreferences.putInt("BACKGROUND_BLUR_PROGRESS", blurLevel);
        LockerUtils.refreshBlurWallpaper(this);
        LockerUtils.notifyWallpaperChanged(this);
    }
}
