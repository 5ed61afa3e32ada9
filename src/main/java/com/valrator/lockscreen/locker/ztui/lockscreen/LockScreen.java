/*
 * Root lock-screen container that shows a wallpaper, a blurred overlay and mask whose opacity
 * follows swipe progress, and a LockPageLayout workspace to which most public methods forward.
 * After inflation it binds its child views, registers itself as the workspace's interaction
 * listener and starts loading the wallpaper, using the user's background file when it exists or a
 * bundled asset otherwise. The three wallpaper paths share two ImageCache entries:
 * KEY_WALLPAPER_BG_BLUR holds the background blurred to the stored strength, and
 * KEY_WALLPAPER_BLUR holds the overlay blurred again from that bitmap, or from the raw wallpaper
 * when the strength is zero. The view also handles the back and home keys to move between
 * workspace pages, and can flash a short toast on top of everything.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.lockscreen.LockScreenCallback;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.receiver.BatteryMonitor;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.MiuiUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.ViewAnimUtils;
import com.valrator.lockscreen.locker.utils.image.BitmapBlur;
import com.valrator.lockscreen.locker.utils.image.ImageCache;
import com.valrator.lockscreen.locker.utils.watcher.CameraWatcher;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;

import java.io.File;
import java.util.List;

public class LockScreen extends FrameLayout implements LockPageLayout.OnInteractListener {

    private static final String TAG = LockScreen.class.getSimpleName();
    /**
     * When true the overlay and mask are held fully opaque, and swipe progress no longer changes
     * their alpha.
     */
    private boolean backgroundBlurShown = false;
    private LockPageLayout workspace;
    private Context context;
    private FrameLayout toastView;
    private AnimatorSet toastAnimator;
    private boolean needsRefresh;
    private RecyclingImageView backgroundView;
    private RecyclingImageView blurView;
    private RecyclingImageView maskView;
    /**
     * Becomes true once setBlurBitmap installs an overlay; until then applyBlurAlpha ignores swipe
     * progress.
     */
    private boolean blurReady = false;
    /**
     * True from the start to the end of the current toast animation; showToast checks it to cancel
     * a toast that is still running.
     */
    private boolean toastShowing = false;
    /**
     * Either the user's background file path or a bundled asset URI. Only the constructor assigns
     * it, so the choice is fixed for this view's lifetime.
     */
    private String wallpaperPath;
    /**
     * Read from the VISUAL_BLUR preference; when false no overlay bitmap is built or installed by
     * any of the wallpaper paths.
     */
    private boolean blurEnabled = true;
    private SharedPrefStore configStore;
    private int unlockMode;
    private AppPrefs prefs;
    private BasedPrefs lockPrefs;

    public LockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context is used for toast inflation, image loading and the secure-camera
        // check.
        this.context = context.getApplicationContext();
        configStore = SharedPrefStore.getInstance(LockerApplication.getInstance());
        prefs = new AppPrefs(LockerApplication.getInstance());
        lockPrefs = new BasedPrefs(LockerApplication.getInstance());
        unlockMode = configStore.getInt("UNLOCK_MODE");
        blurEnabled = prefs.getBoolean("VISUAL_BLUR", true);

        // If the stored background file does not exist, the bundled default wallpaper asset is
        // used instead.
        File wallpaper = new File(LockerUtils.getBackgroundPath(LockerApplication.getInstance()));
        if (wallpaper.exists()) {
            wallpaperPath = LockerUtils.getBackgroundPath(LockerApplication.getInstance());
        } else {
            wallpaperPath = "file:///android_asset/wallpaper/default_wallpaper3.jpg";
        }
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be bound before listeners, because bindListeners calls into workspace.
        bindViews();
        bindListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        setBackgroundColor(Color.BLACK);
        super.onAttachedToWindow();
    }

    private void bindViews() {
        backgroundView = (RecyclingImageView) findViewById(R.id.background_bg);
        blurView = (RecyclingImageView) findViewById(R.id.background_blur);
        maskView = (RecyclingImageView) findViewById(R.id.image_mask);
        workspace = (LockPageLayout) findViewById(R.id.workspace);
        // Loading starts only after the image views are found, because the load targets
        // backgroundView and its callback writes to backgroundView and blurView.
        loadWallpaperWithBlur();
    }

    private void bindListeners() {
        workspace.setOnInteractListener(this);
    }

    /**
     * Derives two workspace flags from preferences and the device. The first is the inverse of
     * NOT_SHOW_CAMERA. The second is true on MIUI devices or when secureLocked holds.
     */
    public void refreshWorkspace() {

        boolean hideCamera = lockPrefs.getBoolean("NOT_SHOW_CAMERA", false);
        boolean aboveLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Because && binds tighter than ||, this reads as (API 21 or later and no secure camera)
        // or isSupportedAndroidVersion(), so the second call alone makes it true at any API level.
        boolean secureLocked = aboveLollipop && !CameraWatcher.isSecureCameraSupported(context) || LockerUtils.isSupportedAndroidVersion();

        boolean isMiUIDevice = MiuiUtils.isMiuiDevice();

        boolean isShowEnabled = !hideCamera;
        boolean isSwipeEnabled = isMiUIDevice || secureLocked;

        workspace.setSlidingFlags(isShowEnabled, isSwipeEnabled);
        workspace.setToolState(true);
    }

    public LockPageLayout getWorkspace() {
        return workspace;
    }


    /**
     * Rebuilds the blurred bitmaps from a newly supplied wallpaper, always replacing the cache
     * entries rather than reusing them. A null or recycled input changes nothing.
     */
    public void setWallpaperBitmap(final Bitmap bitmap) {

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        int blurProgress = lockPrefs.getInt("BACKGROUND_BLUR_PROGRESS", 0);

        // Integer division scales the stored progress. For example, 35 gives strength 3, while any
        // value below 10 gives 0, and the bitmap is then shown unblurred.
        final int finalProgress = blurProgress / 10;
        if (finalProgress >= 1) {
            Bitmap cachedBitmap = ImageCache.getInstance(LockerApplication.getInstance()).get("KEY_WALLPAPER_BG_BLUR");

            Bitmap blurPhoto = BitmapBlur.blur(bitmap, finalProgress);
            if (blurPhoto == null || blurPhoto.isRecycled()) {
                return;
            }

            // The previous background blur is recycled only after its replacement exists, so a
            // failed blur leaves the old entry in the cache.
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
            }
            ImageCache.getInstance(LockerApplication.getInstance()).put("KEY_WALLPAPER_BG_BLUR", blurPhoto);
            backgroundView.setImageBitmap(blurPhoto);

            if (blurEnabled) {
                Bitmap blurPic = ImageCache.getInstance(LockerApplication.getInstance()).get("KEY_WALLPAPER_BLUR");

                // The old overlay is recycled before the new one is built. If that blur fails, the
                // cache keeps a recycled entry, which every read in this class treats as absent by
                // checking isRecycled.
                if (blurPic != null && !blurPic.isRecycled()) {
                    blurPic.recycle();
                }
                // The overlay is blurred from the already blurred background, not from the
                // original bitmap.
                blurPic = BitmapBlur.blur(blurPhoto);
                if (blurPic == null || blurPic.isRecycled()) {
                    return;
                }

                ImageCache.getInstance(LockerApplication.getInstance()).put("KEY_WALLPAPER_BLUR", blurPic);
                setBlurBitmap(blurPic);
            }
        } else {
            // With no background blur, the original bitmap is shown and the overlay is blurred
            // directly from it.
            backgroundView.setImageBitmap(bitmap);

            if (blurEnabled) {
                Bitmap cachedBitmap = ImageCache.getInstance(LockerApplication.getInstance()).get("KEY_WALLPAPER_BLUR");
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    cachedBitmap.recycle();
                }
                cachedBitmap = BitmapBlur.blur(bitmap);
                if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                    return;
                }

                ImageCache.getInstance(LockerApplication.getInstance()).put("KEY_WALLPAPER_BLUR", cachedBitmap);
                setBlurBitmap(cachedBitmap);
            }
        }
    }

    /**
     * Reloads the wallpaper at screen size. In the callback, a valid cached background blur is
     * reused and the overlay is left unchanged. When that entry is missing, both blurs are
     * rebuilt. With strength 0, the overlay is always rebuilt from the loaded bitmap.
     */
    public void loadWallpaper() {

        if (TextUtils.isEmpty(wallpaperPath)) {
            return;
        }

        ImageCache.getInstance(context).load(wallpaperPath, backgroundView,
                ScreenSize.get().width, ScreenSize.get().height, true, new ImageCache.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // The strength is read when the callback runs, not when the load starts.
                        int blurProgress = lockPrefs.getInt("BACKGROUND_BLUR_PROGRESS", 0);

                        final int finalProgress = blurProgress / 10;
                        if (finalProgress >= 1) {
                            Bitmap cachedBitmap = ImageCache.getInstance(LockerApplication.getInstance()).get("KEY_WALLPAPER_BG_BLUR");

                            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                                backgroundView.setImageBitmap(cachedBitmap);

                            } else {
                                if (bitmap == null || bitmap.isRecycled()) {
                                    return;
                                }
                                Bitmap blurPhoto = BitmapBlur.blur(bitmap, finalProgress);
                                if (blurPhoto == null || blurPhoto.isRecycled()) {
                                    return;
                                }

                                // No recycle is needed before this put, because this branch runs
                                // only when the entry is missing or already recycled.
                                ImageCache.getInstance(LockerApplication.getInstance()).put("KEY_WALLPAPER_BG_BLUR", blurPhoto);
                                backgroundView.setImageBitmap(blurPhoto);

                                if (blurEnabled) {
                                    Bitmap blurPic = ImageCache.getInstance(LockerApplication.getInstance()).get("KEY_WALLPAPER_BLUR");

                                    if (blurPic != null && !blurPic.isRecycled()) {
                                        blurPic.recycle();
                                    }
                                    blurPic = BitmapBlur.blur(blurPhoto);
                                    if (blurPic == null || blurPic.isRecycled()) {
                                        return;
                                    }

                                    ImageCache.getInstance(LockerApplication.getInstance()).put("KEY_WALLPAPER_BLUR", blurPic);
                                    setBlurBitmap(blurPic);
                                }
                            }


                        } else {
                            if (blurEnabled) {
                                if (bitmap == null || bitmap.isRecycled()) {
                                    return;
                                }
                                Bitmap blurPic = ImageCache.getInstance(LockerApplication.getInstance()).get("KEY_WALLPAPER_BLUR");
                                if (blurPic != null && !blurPic.isRecycled()) {
                                    blurPic.recycle();
                                }
                                blurPic = BitmapBlur.blur(bitmap);
                                if (blurPic == null || blurPic.isRecycled()) {
                                    return;
                                }

                                ImageCache.getInstance(LockerApplication.getInstance()).put("KEY_WALLPAPER_BLUR", blurPic);
                                setBlurBitmap(blurPic);
                            }
                        }
                    }
                });
    }

    /**
     * Initial load run during inflation. Unlike loadWallpaper, it reuses both cache entries while
     * they are still valid, so blurs already built in this process are shown without being
     * computed again.
     */
    private void loadWallpaperWithBlur() {

        if (TextUtils.isEmpty(wallpaperPath)) {
            return;
        }
        ImageCache.getInstance(context).load(wallpaperPath, backgroundView, ScreenSize.get().width,
                ScreenSize.get().height, true, new ImageCache.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {

                        BasedPrefs basedPrefs = new BasedPrefs(context);
                        final int progress = basedPrefs.getInt("BACKGROUND_BLUR_PROGRESS", 0);


                        final int finalProgress = progress / 10;

                        if (finalProgress >= 1) {

                            Bitmap blurredBackground = ImageCache.getInstance(LockerApplication.getInstance()).get("KEY_WALLPAPER_BG_BLUR");
                            if (blurredBackground != null && !blurredBackground.isRecycled()) {
                                backgroundView.setImageBitmap(blurredBackground);
                            } else {
                                if (bitmap == null || bitmap.isRecycled()) {
                                    return;
                                }
                                Bitmap blurPhoto = BitmapBlur.blur(bitmap, finalProgress);
                                if (blurPhoto == null || blurPhoto.isRecycled()) {
                                    return;
                                }

                                ImageCache.getInstance(LockerApplication.getInstance()).put("KEY_WALLPAPER_BG_BLUR", blurPhoto);
                                backgroundView.setImageBitmap(blurPhoto);
                                // Holding the chosen bitmap here lets the overlay step use the
                                // current background blur, whether it came from the cache or was
                                // just built.
                                blurredBackground = blurPhoto;
                            }

                            // The overlay is taken from the cache when valid. Otherwise it is
                            // blurred from that background blur and then cached.
                            if (blurEnabled && blurredBackground != null && !blurredBackground.isRecycled()) {
                                Bitmap cachedBitmap = ImageCache.getInstance(LockerApplication.getInstance()).get("KEY_WALLPAPER_BLUR");
                                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                                    setBlurBitmap(cachedBitmap);
                                } else {
                                    cachedBitmap = BitmapBlur.blur(blurredBackground);
                                    if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                                        return;
                                    }
                                    ImageCache.getInstance(LockerApplication.getInstance()).put("KEY_WALLPAPER_BLUR", cachedBitmap);
                                    setBlurBitmap(cachedBitmap);
                                }
                            }


                        } else {

                            // With strength 0, backgroundView is not touched. The overlay comes
                            // from the cache or, failing that, is blurred from the raw loaded
                            // bitmap.
                            if (blurEnabled) {
                                Bitmap cachedBitmap = ImageCache.getInstance(LockerApplication.getInstance()).get("KEY_WALLPAPER_BLUR");
                                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                                    setBlurBitmap(cachedBitmap);
                                } else {
                                    if (bitmap == null || bitmap.isRecycled()) {
                                        return;
                                    }
                                    Bitmap blurPhoto = BitmapBlur.blur(bitmap);
                                    if (blurPhoto == null || blurPhoto.isRecycled()) {
                                        return;
                                    }
                                    ImageCache.getInstance(LockerApplication.getInstance()).put("KEY_WALLPAPER_BLUR", blurPhoto);
                                    setBlurBitmap(blurPhoto);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Installs the overlay fully transparent, or fully opaque while the background blur is shown.
     * Otherwise it becomes visible only through applyBlurAlpha, which waits for blurReady.
     */
    private void setBlurBitmap(Bitmap blurBitmap) {
        if (blurView == null) {
            return;
        }

        if (blurBitmap == null || blurBitmap.isRecycled()) {
            return;
        }

        // Nothing in this class sets blurReady back to false, so it stays true even after
        // clearBitmaps.
        blurReady = true;
        blurView.setImageBitmap(blurBitmap);
        blurView.setAlpha(backgroundBlurShown ? 1f : 0f);
    }

    /**
     * The workspace reports swipe progress here. A negative percentage gives the same alpha as its
     * positive value, so -0.4 and 0.4 both make the overlay and mask 40% opaque, subject to the
     * checks in applyBlurAlpha.
     */
    @Override
    public void onInteract(int index, float percentage) {
        applyBlurAlpha(Math.abs(percentage));
    }

    /**
     * The overlay and mask always share one alpha. Before blurReady is set nothing changes, and
     * while backgroundBlurShown is true both are forced to 1 whatever the progress. Exceptions
     * from the views are discarded.
     */
    private void applyBlurAlpha(float alpha) {
        if (!blurReady) {
            return;
        }

        try {
            if (blurView != null) {
                if (backgroundBlurShown) {
                    blurView.setAlpha(1f);
                } else {
                    blurView.setAlpha(alpha);
                }
            }
            if (maskView != null) {
                if (backgroundBlurShown) {
                    maskView.setAlpha(1f);
                } else {
                    maskView.setAlpha(alpha);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Each method from here to onResume only forwards to the workspace, and does nothing before
     * inflation has bound it. The names differ between the two sides: onPause shows the main page
     * and onResume shows the password page.
     */
    public void onShow() {
        if (workspace != null) {
            workspace.resumeLock();
        }
    }

    public void onHide() {
        if (workspace != null) {
            workspace.pauseSlidingCell();
        }
    }

    public void onPause() {
        if (workspace != null) {
            workspace.showMainPage();
        }
    }

    public void onResume() {
        if (workspace != null) {
            workspace.showPasswordPage();
        }
    }


    /**
     * The flag is stored even when blurView is not bound yet, so a later setBlurBitmap still
     * installs the overlay opaque. When the views are bound, the overlay and mask fade between 0
     * and 1 in the direction the flag gives.
     */
    public void setBackgroundBlurView(boolean flag) {
        backgroundBlurShown = flag;
        if (blurView == null) {
            return;
        }

        if (backgroundBlurShown) {
            ViewAnimUtils.fadeAlpha(blurView, 0f, 1f, 0);
            ViewAnimUtils.fadeAlpha(maskView, 0f, 1f, 0);
        } else {
            ViewAnimUtils.fadeAlpha(blurView, 1f, 0f, 0);
            ViewAnimUtils.fadeAlpha(maskView, 1f, 0f, 0);
        }
    }

    public void onUnlockAnimation() {
        if (workspace != null) {
            workspace.pauseWeatherDetail();
        }
    }

    public void onCameraStart() {
        if (workspace != null) {
            workspace.showWeatherPage();
        }
    }

    public void setWorkspaceEnabled(boolean enabled) {
        if (workspace != null) {
            workspace.refreshWeatherDetail(enabled);
        }
    }

    /**
     * Reports whether the workspace is on its weather page. dispatchKeyEvent uses this to decide
     * what the back key does.
     */
    public boolean isWorkspaceShowing() {
        if (workspace != null) {
            return workspace.isWeatherPage();
        }
        return false;
    }

    /**
     * True while the workspace's right-hand settings are shown. In that state back returns to the
     * pager, and home does nothing but is still consumed.
     */
    public boolean isWorkspaceLocked() {
        if (workspace != null) {
            return workspace.isRightSettingShown();
        }
        return false;
    }

    public void showLock() {
        if (workspace != null) {
            workspace.showNoticePage();
            needsRefresh = true;
        }
    }

    public void hideWorkspace() {
        if (workspace != null) {
            workspace.showPager();
        }
    }

    public void setMsgPkgname(String msgPkgname) {
        if (workspace != null) {
            workspace.setMsgPkgname(msgPkgname);
        }
    }

    public void showMessage(String msgPkgName) {
        if (workspace != null) {
            workspace.showMessagePage(msgPkgName);
            needsRefresh = true;
        }
    }

    public void refreshMessages() {
        if (workspace != null) {
            workspace.refreshSlidingCell();
        }
    }

    public void setLockScreenCallback(LockScreenCallback callback) {
        if (workspace != null) {
            workspace.setLockCallback(callback);
        }
    }

    /**
     * Any exception thrown while setting the sliding progress is discarded.
     */
    public void setWorkspaceIndex(int index) {
        try {
            if (workspace != null) {
                workspace.setSlidingProgress(index);
            }
        } catch (Exception ignored) {
        }
    }

    public void showMessageWithFlag(String pkgName, boolean flag) {
        if (workspace != null) {
            workspace.updateMessage(pkgName, flag);
        }
    }

    public void setBatteryState(BatteryMonitor.BatteryState batteryState) {
        if (workspace != null) {
            workspace.updateBatteryState(batteryState);
        }
    }

    public void setTimerItems(List<TimerData> items) {
        if (workspace != null) {
            workspace.setTimerItems(items);
        }
    }

    /**
     * Only detaches bitmaps from the background and overlay views. The mask view and the
     * ImageCache entries stay as they are, and nothing is recycled here.
     */
    public void clearBitmaps() {
        try {
            if (backgroundView != null) {
                backgroundView.setImageBitmap(null);
            }
            if (blurView != null) {
                blurView.setImageBitmap(null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Synchronized so overlapping calls build their animators one at a time. The toast layout is
     * inflated once and reused. When a call arrives while a toast is running, cancel also fires
     * the old listener's onAnimationEnd, which removes the view before the new animation adds it
     * again.
     */
    public synchronized void showToast(int content) {
        try {
            if (toastView == null) {
                toastView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_lockscreen_toast, null);
            }

            if (toastShowing && toastAnimator != null) {
                toastAnimator.cancel();
                toastAnimator = null;
            }

            TextView toast = (TextView) toastView.findViewById(R.id.toast);
            // content is a string resource id, since the int overload of setText is used.
            toast.setText(content);

            ObjectAnimator animFadeIn = ObjectAnimator.ofFloat(toast, "alpha", 0f, 1f);
            animFadeIn.setDuration(300);

            ObjectAnimator animFadeOut = ObjectAnimator.ofFloat(toast, "alpha", 1f, 0f);
            animFadeOut.setDuration(300);
            // The fade-out waits 800 ms after the fade-in ends, so one toast lasts 300 + 800 + 300
            // = 1400 ms before its view is removed.
            animFadeOut.setStartDelay(800);

            toastAnimator = new AnimatorSet();
            toastAnimator.playSequentially(animFadeIn, animFadeOut);
            toastAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    toastShowing = true;
                    if (toastView != null) {
                        // The view is attached only while the animation runs and is added as the
                        // last child, so it draws above the wallpaper and the workspace.
                        addView(toastView);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    toastShowing = false;
                    if (toastView != null) {
                        LockScreen.this.removeView(toastView);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            toastAnimator.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Back and home are always consumed here, and every other key goes through normal dispatch.
     * Back acts on each event except ACTION_UP, so its matching up event is consumed with no
     * effect.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            if (!(isWorkspaceLocked())) {
                // For example, back on the weather page with the settings hidden moves to the
                // notice page. On any other page it calls onPause, which shows the main page.
                if (isWorkspaceShowing()) {
                    showLock();
                } else {
                    onPause();
                }
            } else {
                hideWorkspace();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            // Home returns to the pager only when the settings are hidden, whereas back does so
            // only when they are shown.
            if (!(isWorkspaceLocked())) {
                hideWorkspace();
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
}
