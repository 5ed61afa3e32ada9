/*
 * Runs the lock-screen shuffle-wallpaper overlay: an intro animation that moves and spins a
 * loading icon, a Glide fetch of the next wallpaper, and a result panel from which the user either
 * returns to the lock screen or saves the image. Wallpaper lists come from WallpaperLoader and are
 * kept, with a cursor, in static fields of LockerApplication, so the position carries over between
 * instances of this view. The Glide target hands the bitmap to the lock screen and starts the exit
 * animation; the exiting flag lets only the first of load result, error or user tap start that
 * exit. Saving runs on a background task that reports back through WallpaperHandler, which also
 * carries a status toast 3 seconds into loading and a 10-second save timeout. Dismissal paths
 * broadcast ACTION_SHUFFLE_WALLPAPER, with the download record URL filled in only after a
 * successful save and empty otherwise.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talvivia.android.mediation.sdk.common.AdDialogHelper;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.wallpaper.WallpaperStorage;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperItem;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperLoader;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;
import com.valrator.lockscreen.locker.ztui.WeakHandler;

import java.io.File;
import java.util.List;

public class ShuffleWallpaperLayout extends FrameLayout implements View.OnClickListener,
        com.talvivia.android.mediation.sdk.ads.banner.BannerCallback, WallpaperLoader.LoadCallback {
    private static final String logTag = ShuffleWallpaperLayout.class.getSimpleName();

    private RecyclingImageView loadImage;
    private RecyclingImageView blurImage;
    private LinearLayout resultLayout;
    private RecyclingImageView backButton;
    private RecyclingImageView downloadButton;
    private LinearLayout adLayout;
    private Context context;
    private ScreenSize screenInfo;
    private BasedPrefs prefs;
    private WallpaperLoader wallpaperRepository;
    private WallpaperItem currentItem;
    private LockScreen lockScreen;
    /**
     * Set when the intro starts and never reset in this class, so onLayout, which runs on every
     * layout pass, starts the intro only once; it is also the precondition for the exit animation
     * and for tap-to-cancel.
     */
    private boolean introRunning = false;
    /**
     * Set when the exit animation starts; it stops a second exit and makes a bitmap that arrives
     * after a cancel tap or an error be ignored.
     */
    private boolean exiting = false;
    private int touchSlop;
    /**
     * True from ACTION_DOWN until the pointer leaves the slop or a non-tap action arrives;
     * onInterceptTouchEvent returns its negation.
     */
    private boolean tapPending;
    private int downX;
    private int downY;
    private WallpaperHandler handler;
    /**
     * Y position, given by the host through setLoadImageBottom, where onLayout puts the top edge
     * of loadImage; the intro translation is measured from it.
     */
    private int loadImageBottom;
    private WallpaperSaveTask saveTask;
    private AppPrefs prefsEditor;

    /**
     * One Glide target sized to the full screen, reused for every load and cleared on detach or on
     * a cancel tap so a pending request no longer delivers.
     */
    private BitmapTarget previewTarget;

    /**
     * Kept so startExitAnimation can cancel the intro, whose last phase never ends by itself.
     */
    private AnimatorSet mainAnimator;
    private AdDialogHelper adDialog;
    /**
     * Set only when a banner loads while the VipPrefs ad switch is off; while null, the download
     * button skips the ad dialog.
     */
    private com.pingstart.adsdk.model.NativeAd nativeAd;
    private com.talvivia.android.mediation.sdk.ads.banner.BannerAd adLoader;
    /**
     * Last bitmap delivered to previewTarget; the save task reads it on a worker thread.
     */
    private Bitmap wallpaperBitmap;


    public ShuffleWallpaperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenInfo = ScreenSize.getInstance();
        prefs = new BasedPrefs(context);
        wallpaperRepository = new WallpaperLoader(context.getApplicationContext());
        // Results of the loader (onLoaded, onError, onEmpty) arrive back in this view.
        wallpaperRepository.setCallback(this);
        prefsEditor = new AppPrefs(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        previewTarget = new BitmapTarget(screenInfo.width, screenInfo.height);
        adLoader = new com.talvivia.android.mediation.sdk.ads.banner.BannerAd();
        handler = new WallpaperHandler(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadImage = (RecyclingImageView) findViewById(R.id.load_image);
        blurImage = (RecyclingImageView) findViewById(R.id.load_blur_image);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        backButton = (RecyclingImageView) findViewById(R.id.back);
        downloadButton = (RecyclingImageView) findViewById(R.id.download);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        blurImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adLoader != null) {
            adLoader.destroy();
        }
        clearPreviewTarget();
        if (wallpaperRepository != null) {
            wallpaperRepository.release();
            wallpaperRepository = null;
        }
    }

    // Lets taps through to the children and intercepts everything else.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // Example with a slop of 8 px: down at (100,100), then a move to (104,103) stays inside
        // and returns false so children keep the gesture; a move to (112,100) clears tapPending
        // and returns true, taking the rest of the gesture; an up with no such move returns false
        // so the child's click fires.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                tapPending = true;
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) < touchSlop
                        && Math.abs(y - downY) < touchSlop) {
                    return false;
                }
                tapPending = false;
                break;
            case MotionEvent.ACTION_UP:
                if (tapPending) {
                    break;
                }
            // An up after a drag falls through to here; cancel and other actions also clear
            // tapPending, so the layout keeps the event.
            default:
                tapPending = false;
                break;
        }
        return !tapPending;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the layout, so touches on empty areas do not fall
        // through to views beneath the overlay.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ad_close:
                hideAdLayout();
                break;
            case R.id.load_blur_image:
                // Cancel works only while the intro runs: the Glide request is cleared first so no
                // bitmap arrives, then the exit runs without the result panel and ends in an empty
                // broadcast.
                if (introRunning && !exiting) {
                    clearPreviewTarget();
                    startExitAnimation(false);
                }
                break;
            case R.id.back:
                // slideOutResult(true) calls lockScreen.loadWallpaper as the panel starts leaving
                // and broadcasts the empty shuffle action once it is gone.
                slideOutResult(true);
                break;
            case R.id.download:
                // The save starts as the panel slides out; the ad dialog shows only if a banner
                // was loaded and kept, otherwise the empty action is broadcast at once while the
                // save goes on in the background.
                slideOutResult(false);
                if (adLoader != null && nativeAd != null) {
                    showAdDialog();
                } else {
                    broadcastEmptyShuffle();
                }
                break;
            default:
                break;
        }
    }

    public void setLoadImageBottom(int imageBottom) {
        this.loadImageBottom = imageBottom;
    }

    public void setLockScreen(LockScreen screen) {
        this.lockScreen = screen;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (loadImage != null) {
            // Replaces the positions FrameLayout just assigned: loadImage's top edge goes to
            // loadImageBottom and blurImage's to half the screen height, each keeping its measured
            // height.
            loadImage.layout(loadImage.getLeft(), loadImageBottom, loadImage.getRight(),
                    loadImageBottom + loadImage.getMeasuredHeight());
            blurImage.layout(blurImage.getLeft(), screenInfo.height / 2,
                    blurImage.getRight(), screenInfo.height / 2 + blurImage.getMeasuredHeight());

            // Called on every layout pass; introRunning makes only the first call start anything.
            startIntroAnimation();
        }
    }

    private void showAdDialog() {
        // The helper is built once and reused for later downloads.
        if (adDialog == null) {
            adDialog = new AdDialogHelper(context);
            adDialog.setBannerAd(adLoader);
        }

        // The ad is inflated into the ad_import container, and its close button routes through
        // onClick to hideAdLayout.
        adLayout = (LinearLayout) findViewById(R.id.ad_import);
        adDialog.showAd(nativeAd, adLayout, R.layout.layout_ad_dialog);
        ImageView adClose = (ImageView) adLayout.findViewById(R.id.ad_close);
        adClose.setOnClickListener(this);
        showAdLayout();
    }


    private void showAdLayout() {
        // Fades the ad panel from transparent to opaque and grows it from half to full scale in
        // 300 ms; the isShown check keeps a repeat call from restarting it.
        if (adLayout != null && !adLayout.isShown()) {
            adLayout.setVisibility(View.VISIBLE);
            ObjectAnimator pagerScaleX = ObjectAnimator.ofFloat(adLayout, View.ALPHA, 0.0F, 1.0F);
            ObjectAnimator pagerScaleY = ObjectAnimator.ofFloat(adLayout, View.SCALE_X, 0.5F, 1.0F);
            ObjectAnimator pagerAlpha = ObjectAnimator.ofFloat(adLayout, View.SCALE_Y, 0.5F, 1.0F);
            AnimatorSet exitSet = new AnimatorSet();
            exitSet.playTogether(pagerScaleX, pagerScaleY, pagerAlpha);
            exitSet.setDuration(300);
            exitSet.start();
        }
    }

    private void hideAdLayout() {
        if (adLayout != null && adLayout.isShown()) {
            // Reverse of showAdLayout: fades out and shrinks to half scale in 300 ms.
            ObjectAnimator pagerScaleX = ObjectAnimator.ofFloat(adLayout, View.ALPHA, 1.0F, 0.0F);
            ObjectAnimator pagerScaleY = ObjectAnimator.ofFloat(adLayout, View.SCALE_X, 1.0F, 0.5F);
            ObjectAnimator pagerAlpha = ObjectAnimator.ofFloat(adLayout, View.SCALE_Y, 1.0F, 0.5F);
            AnimatorSet exitSet = new AnimatorSet();
            exitSet.playTogether(pagerScaleX, pagerScaleY, pagerAlpha);
            exitSet.setDuration(300);
            exitSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once hidden, the panel is removed from layout and the empty shuffle action
                    // is broadcast, so closing the ad ends the shuffle.
                    adLayout.setVisibility(GONE);
                    broadcastEmptyShuffle();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            exitSet.start();
        }
    }

    private void startIntroAnimation() {
        if (!introRunning) {
            introRunning = true;

            // Moves loadImage from its laid-out top to the screen middle: with a height of 1920
            // and loadImageBottom 600 it moves 960 - 600 = 360 px down.
            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(loadImage, View.TRANSLATION_Y, 0F,
                    screenInfo.height / 2 - loadImageBottom);
            translationYAnimator.setDuration(300);

            // Overshoots to double size, then settles at 1.5x, both axes together.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(loadImage, View.SCALE_X, 1F, 2F, 1.5F);
            scaleXAnimator.setDuration(300);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(loadImage, View.SCALE_Y, 1F, 2F, 1.5F);
            scaleYAnimator.setDuration(300);
            final AnimatorSet scaleAnimator = new AnimatorSet();
            scaleAnimator.playTogether(scaleXAnimator, scaleYAnimator);

            // Spins from the current rotation to 360° forever with linear timing so each turn
            // joins the next smoothly; only cancelling mainAnimator in startExitAnimation stops
            // it.
            ObjectAnimator loadImageRotationAnimator = ObjectAnimator.ofFloat(loadImage, View.ROTATION, 360F);
            loadImageRotationAnimator.setDuration(600);
            loadImageRotationAnimator.setRepeatCount(-1);
            loadImageRotationAnimator.setInterpolator(new LinearInterpolator());

            // After 300 ms loadImage fades out while blurImage fades in, handing the spin over.
            ObjectAnimator loadImageAlphaAnimator = ObjectAnimator.ofFloat(loadImage, View.ALPHA, 1F, 0F);
            loadImageAlphaAnimator.setDuration(300);
            loadImageAlphaAnimator.setStartDelay(300);

            ObjectAnimator blurImageAlphaAnimator = ObjectAnimator.ofFloat(blurImage, View.ALPHA, 0F, 1F);
            blurImageAlphaAnimator.setDuration(400);
            blurImageAlphaAnimator.setStartDelay(100);
            blurImageAlphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // blurImage is reset to 1.6x scale, transparent and visible right before its
                    // fade-in.
                    blurImage.setScaleX(1.6F);
                    blurImage.setScaleY(1.6F);
                    blurImage.setAlpha(0.0F);
                    blurImage.setVisibility(VISIBLE);

                    // A banner is requested only when the shuffle_wallpaper_ads preference is on;
                    // the result arrives in onBannerAdLoaded or onAdError.
                    if (prefs.getBoolean("shuffle_wallpaper_ads", false) && adLoader != null) {
                        adLoader.load(context, "YOUR_AD_PLACEMENT_ID", ShuffleWallpaperLayout.this);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Fetching starts once the blur is fully visible, 100 + 400 = 500 ms into the
                    // spinning phase; the status toast follows in 3 s unless the exit starts first
                    // and removes it.
                    handler.sendEmptyMessageDelayed(WallpaperHandler.MESSAGE_STOP_LOAD, 3000L);
                    loadNextWallpaper();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            ObjectAnimator blurImageRotationAnimator = ObjectAnimator.ofFloat(blurImage, View.ROTATION, 360F);
            blurImageRotationAnimator.setDuration(600);
            blurImageRotationAnimator.setRepeatCount(-1);
            blurImageRotationAnimator.setInterpolator(new LinearInterpolator());

            final AnimatorSet blurAnimator = new AnimatorSet();
            blurAnimator.playTogether(loadImageRotationAnimator, loadImageAlphaAnimator,
                    blurImageAlphaAnimator, blurImageRotationAnimator);

            mainAnimator = new AnimatorSet();
            // Move, then scale, then the spinning set; because that set holds infinite rotations,
            // mainAnimator never ends on its own.
            mainAnimator.playSequentially(translationYAnimator, scaleAnimator, blurAnimator);
            mainAnimator.start();
        }
    }

    private void startExitAnimation(final boolean showResult) {

        if (introRunning && !exiting) {
            exiting = true;

            if (mainAnimator != null) {
                // The set's own listeners are detached before cancelling, which stops the infinite
                // spins.
                mainAnimator.removeAllListeners();
                mainAnimator.cancel();
            }

            // Rotation targets are absolute: blurImage turns on to 480° and loadImage to 720° from
            // wherever the spin left them, both in 800 ms.
            ObjectAnimator blurImageRotation = ObjectAnimator.ofFloat(blurImage, View.ROTATION, 480F);
            blurImageRotation.setDuration(800);
            blurImageRotation.setInterpolator(new LinearInterpolator());

            ObjectAnimator loadImageRotation = ObjectAnimator.ofFloat(loadImage, View.ROTATION, 720F);
            loadImageRotation.setDuration(800);
            loadImageRotation.setInterpolator(new LinearInterpolator());

            ObjectAnimator blurImageAlpha = ObjectAnimator.ofFloat(blurImage, View.ALPHA, blurImage.getAlpha(), 0F);
            blurImageAlpha.setDuration(400);
            blurImageAlpha.setStartDelay(200);

            // loadImage, faded out in the intro, returns to full opacity while blurImage fades out
            // from its current alpha between 200 and 600 ms.
            ObjectAnimator loadImageAlpha = ObjectAnimator.ofFloat(loadImage, View.ALPHA, loadImage.getAlpha(), 1F);
            loadImageAlpha.setDuration(600);

            // After 800 ms loadImage rotates from 0 to 270°, shrinks to half size and fades out
            // over 600 ms, so the whole exit lasts 1400 ms.
            ObjectAnimator moveTopAnimator = ObjectAnimator.ofFloat(loadImage, View.ROTATION, 0, 270F);
            moveTopAnimator.setDuration(600);
            moveTopAnimator.setInterpolator(new DecelerateInterpolator());
            ObjectAnimator scaleDownXAnimator = ObjectAnimator.ofFloat(loadImage, View.SCALE_X, loadImage.getScaleX(), 0.5F);
            scaleDownXAnimator.setDuration(600);
            ObjectAnimator scaleDownYAnimator = ObjectAnimator.ofFloat(loadImage, View.SCALE_Y, loadImage.getScaleY(), 0.5F);
            scaleDownYAnimator.setDuration(600);
            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(loadImage, View.ALPHA, 1F, 0F);
            fadeOutAnimator.setDuration(600);
            AnimatorSet delayAnimatorSet = new AnimatorSet();
            delayAnimatorSet.setStartDelay(800);
            delayAnimatorSet.playTogether(moveTopAnimator, scaleDownXAnimator, scaleDownYAnimator, fadeOutAnimator);

            final AnimatorSet exitAnimatorSet = new AnimatorSet();
            exitAnimatorSet.playTogether(loadImageRotation, loadImageAlpha, blurImageRotation,
                    blurImageAlpha, delayAnimatorSet);
            exitAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (handler != null) {
                        // The status toast is dropped once the exit starts, so it cannot appear
                        // after a result or a cancel.
                        handler.removeMessages(WallpaperHandler.MESSAGE_STOP_LOAD);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only enterResult passes true, after Glide reports a bitmap; the cancel tap
                    // and error paths pass false and go straight to the empty broadcast.
                    if (showResult) {
                        showResultLayout();
                    } else {
                        broadcastEmptyShuffle();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            exitAnimatorSet.start();
        }
    }

    private void showResultLayout() {
        // Slides the result panel from one panel height below into place in 300 ms, making it
        // visible as the slide begins.
        Animator downloadAnimator = ObjectAnimator.ofFloat(resultLayout, View.TRANSLATION_Y, resultLayout.getHeight(), 0F);
        downloadAnimator.setDuration(300);
        downloadAnimator.setInterpolator(new DecelerateInterpolator());
        downloadAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                resultLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        downloadAnimator.start();
    }


    private void slideOutResult(final boolean toLockScreen) {
        // Slides the panel back down by its own height in 300 ms.
        Animator slideOutAnimator = ObjectAnimator.ofFloat(resultLayout, View.TRANSLATION_Y, 0F, resultLayout.getHeight());
        slideOutAnimator.setDuration(300);
        slideOutAnimator.setInterpolator(new DecelerateInterpolator());
        slideOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The action runs as the slide starts; only the back path broadcasts when it ends,
                // since the download path broadcasts from onClick or when the ad closes.
                if (toLockScreen) {
                    if (lockScreen != null) {
                        lockScreen.loadWallpaper();
                    }
                } else {
                    startDownload();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (toLockScreen) {
                    broadcastEmptyShuffle();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideOutAnimator.start();
    }

    @Override
    public void onAdError(String adError) {
        com.valrator.lockscreen.locker.utils.DebugLog.logInfo(logTag, "======ShuffleWallpager=====onLoadAdsError=========" + adError);
    }

    @Override
    public void onBannerAdLoaded(com.pingstart.adsdk.model.NativeAd nativeAd) {
        VipPrefs vipPrefs = new VipPrefs(context);
        // The ad is kept only while the VipPrefs ad switch is off; otherwise nativeAd stays null
        // and the download button skips the dialog.
        if (!vipPrefs.isAdSwitchOn()) {
            this.nativeAd = nativeAd;
            com.valrator.lockscreen.locker.utils.DebugLog.logInfo(logTag, "======ShuffleWallpager========onAdsLoaded=========");
        }
    }

    @Override
    public void onAdClicked() {
        // Passes the literal string EXTRA_ADS_URL as the package name to showAdForPackage.
        showAdForPackage("EXTRA_ADS_URL");
    }

    // Loads the next wallpaper of the list that is not downloaded yet, or requests a new list.
    private void loadNextWallpaper() {
        try {
            // The list and cursor are static in LockerApplication and shared by every instance;
            // sRequestCode indexes the next candidate.
            if (LockerApplication.sPendingWallpapers != null && LockerApplication.sRequestCode < LockerApplication.sPendingWallpapers.size()) {
                String imageUrl = LockerApplication.sPendingWallpapers.get(LockerApplication.sRequestCode).imageUrl;
                String wallpaperPath = WallpaperStorage.getDownloadWallpaperPath(context, imageUrl);
                File wallPaperFile = new File(wallpaperPath);
                // Entries already on disk are skipped by advancing and recursing: with the cursor
                // at 2, entries 2 and 3 saved and 4 not, entry 4 is loaded and the cursor ends at
                // 5.
                if (wallPaperFile != null && wallPaperFile.exists()) {
                    LockerApplication.sRequestCode++;
                    loadNextWallpaper();
                } else {
                    loadCurrentItem(LockerApplication.sPendingWallpapers.get(LockerApplication.sRequestCode));
                    LockerApplication.sRequestCode++;
                }
            } else {
                // A missing or used-up list triggers a request for a fresh one and resets the
                // cursor; the new list arrives in onLoaded, which calls this method again.
                wallpaperRepository.loadLatest();
                LockerApplication.sRequestCode = 0;
            }
        } catch (Exception e) { }
    }

    public void startDownload() {
        saveTask = new WallpaperSaveTask();
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // If no DOWNLOAD_FINISHED message arrives within 10 s, the handler calls cancelDownload;
        // this also covers a save task that had no bitmap, since it sends nothing then.
        handler.sendEmptyMessageDelayed(WallpaperHandler.MESSAGE_DOWNLOAD_FAIL, 10000);
    }

    public void cancelDownload() {
        // Only a task that has not finished is cancelled with interruption; the empty broadcast
        // goes out in either case.
        if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
            saveTask.cancel(true);
        }
        broadcastEmptyShuffle();
    }

    private void onDownloadFinished(String filePath) {
        // The timeout is removed first so a late DOWNLOAD_FAIL cannot cancel a finished save.
        handler.removeMessages(WallpaperHandler.MESSAGE_DOWNLOAD_FAIL);
        if (!TextUtils.isEmpty(filePath)) {
            // filePath is the small copy's path from the save task; it is stored in AppPrefs, sent
            // in WALLPAPER_DOWNLOAD_RECEIVE, and the shuffle broadcast carries the item's
            // downloadRecordUrl.
            prefsEditor.putBoolean("SHUFFLE_WALLPAPER_DOWNLOADED", true);
            prefsEditor.putString("NEW_WALLPAPER_FILE", filePath);
            Intent intent = new Intent("WALLPAPER_DOWNLOAD_RECEIVE");
            intent.putExtra("DOWNLOAD_FILENAME", filePath);
            context.sendBroadcast(intent);
            broadcastShuffleAction(currentItem.downloadRecordUrl);
        } else {
            broadcastEmptyShuffle();
        }
    }

    @Override
    public void onLoaded(List<WallpaperItem> items) {
        // A null or empty list changes nothing here; the error path is left to onEmpty and
        // onError.
        if (items != null && items.size() > 0) {
            LockerApplication.sPendingWallpapers = items;
            loadNextWallpaper();
        }
    }

    @Override
    public void onError() {
        onWallpaperError();
    }

    @Override
    public void onEmpty() {
        // Dropping the shared list makes the next loadNextWallpaper request a fresh one instead of
        // reading old entries.
        if (LockerApplication.sPendingWallpapers != null) {
            LockerApplication.sPendingWallpapers.clear();
            LockerApplication.sPendingWallpapers = null;
        }
        onWallpaperError();
    }

    private void loadCurrentItem(WallpaperItem item) {
        // currentItem is set even for a null or URL-less item, but a load starts only with a URL;
        // the save task and onDownloadFinished read currentItem later.
        currentItem = item;
        if (item != null && !TextUtils.isEmpty(item.imageUrl)) {
            Glide.with(context)
                    .asBitmap()
                    .load(item.imageUrl)
                    .into(previewTarget);
        }
    }

    private void clearPreviewTarget() {
        if (previewTarget != null) {
            Glide.with(context).clear(previewTarget);
        }
    }

    private void enterResult() {
        startExitAnimation(true);
    }

    private void onWallpaperError() {
        startExitAnimation(false);
        // Besides ending without a result, passes the wallpaper_load_error string resource to
        // LockScreenManager.setLockScreenStyle.
        LockScreenManager.getInstance(context).setLockScreenStyle(R.string.wallpaper_load_error);
    }

    private void showStatusMessage(int resId) {
        if (lockScreen != null) {
            lockScreen.showToast(resId);
        }
    }

    private void showAdForPackage(String packageName) {
        // The shuffle is ended first, then the lock screen gets the package name and is resumed.
        broadcastEmptyShuffle();
        if (lockScreen != null) {
            lockScreen.setMsgPkgname(packageName);
            lockScreen.onResume();
        }
    }

    private void broadcastEmptyShuffle() {
        broadcastShuffleAction("");
    }

    private void broadcastShuffleAction(String downloadRecordUrl) {
        // Every outcome uses this one action with EXTRA_ACTION_SHUFFLE_WALLPAPER set to 1; only
        // the record URL differs, empty when nothing was saved.
        Intent intent = new Intent("ACTION_SHUFFLE_WALLPAPER");
        intent.putExtra("EXTRA_ACTION_SHUFFLE_WALLPAPER", 1);
        intent.putExtra("EXTRA_SHUFFLE_WALLAPAPER_DOWNLOAD_RECORD_URL", downloadRecordUrl);
        context.sendBroadcast(intent);
    }

    private class BitmapTarget extends SimpleTarget<Bitmap> {

        public BitmapTarget(int width, int height) {
            super(width, height);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            // A failed load takes the same path as a loader error.
            onWallpaperError();
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
            // Results that arrive after the exit began are dropped, so a late load cannot undo a
            // cancel.
            if (!exiting) {
                if (resource != null && !resource.isRecycled()) {
                    wallpaperBitmap = resource;
                    if (lockScreen != null) {
                        lockScreen.setWallpaperBitmap(resource);
                    }
                }
                // Runs even when the bitmap is null or recycled, in which case wallpaperBitmap
                // keeps its earlier value.
                enterResult();
            }
        }
    }

    // Saves the loaded wallpaper and a small copy of it, then reports the small copy's path.
    private class WallpaperSaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Without a usable bitmap nothing is saved and no message is sent, leaving the 10
                // s timeout to cancel.
                if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
                    String filePath = WallpaperStorage.getDownloadWallpaperPath(context, currentItem.imageUrl);
                    String smallFilePath = WallpaperStorage.getSmallWallpaperPath(context, currentItem.imageUrl);
                    LockerUtils.recycleAllWallpaperBitmaps(context);
                    LockerUtils.saveBitmapPngToPath(filePath, wallpaperBitmap, screenInfo.width, screenInfo.height);
                    // The small copy is a fifth of the screen on each side: 1080×1920 gives
                    // 216×384.
                    LockerUtils.compressImageFile(filePath, smallFilePath, screenInfo.width / 5, screenInfo.height / 5);
                    LockerUtils.copyWallpaperToAppDir(filePath);
                    // The small copy's path is posted through the handler rather than calling
                    // onDownloadFinished from the worker thread.
                    Message message = Message.obtain(handler);
                    message.what = WallpaperHandler.MESSAGE_DOWNLOAD_FINISHED;
                    message.obj = smallFilePath;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Routes the slow-load, timeout and finished messages to the layout given as target;
     * handleMessage receives that object and does nothing when it is null.
     */
    public static class WallpaperHandler extends WeakHandler {

        static final int MESSAGE_STOP_LOAD = 1001;
        static final int MESSAGE_DOWNLOAD_FAIL = 1002;
        static final int MESSAGE_DOWNLOAD_FINISHED = 1003;

        public WallpaperHandler(Object target) {
            super(target);
        }

        @Override
        protected void handleMessage(Object object, Message msg) {
            if (object != null) {
                switch (msg.what) {
                    case MESSAGE_STOP_LOAD:
                        ((ShuffleWallpaperLayout) object).showStatusMessage(R.string.shuffle_wallpaper_stop_load);
                        break;
                    case MESSAGE_DOWNLOAD_FAIL:
                        ((ShuffleWallpaperLayout) object).cancelDownload();
                        break;
                    case MESSAGE_DOWNLOAD_FINISHED:
                        try {
                            // A failure while handling the finished save is caught and dropped.
                            String pathName = (String) msg.obj;
                            ((ShuffleWallpaperLayout) object).onDownloadFinished(pathName);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        }
    }
}
