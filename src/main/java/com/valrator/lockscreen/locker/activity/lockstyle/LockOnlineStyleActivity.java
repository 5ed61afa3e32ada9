/*
 * Applies a downloadable lock-screen style described by a config file whose name arrives in the
 * launching intent. onCreate parses that file with MaskConfigParser into a PatternStyle and lays
 * it out in the shape view. The view calls onPictureSelected when a picture slot is chosen, which
 * runs gallery, then crop, then updatePicture. A slide-up panel with a seek bar changes the blur
 * level, and its visibility is shared with BlurPanelShowListener through blurPanel and
 * panelVisible. Applying snapshots the view and prepares the wallpaper on a worker thread, then
 * posts back to the main thread to store pattern settings, mark the chosen theme row, verify the
 * password and finish with RESULT_OK.
 */
package com.valrator.lockscreen.locker.activity.lockstyle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.activity.lockstyle.db.StyleItem;
import com.valrator.lockscreen.locker.activity.lockstyle.db.ThemeDao;
import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternStyle;
import com.valrator.lockscreen.locker.custom.CropOnLinePictureActivity;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.DebugLog;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.MaskConfigParser;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.image.ImageCache;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockStyleOnlineShapeView;

import java.io.File;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Also receives picture-slot taps from the online shape view through OnViewDetectedListener.
 */
public class LockOnlineStyleActivity extends BaseLockActivity implements View.OnClickListener,
        LockStyleOnlineShapeView.OnViewDetectedListener {

    private static final String TAG = LockOnlineStyleActivity.class.getSimpleName();

    private ScreenSize screenInfo;
    /**
     * Package-private so BlurPanelShowListener can make the panel visible and set the flag.
     */
    View blurPanel;
    /**
     * Becomes true only when the show animation ends and false only when the hide animation ends.
     * During either animation it keeps the old value, which onClick and onBackPressed read.
     */
    boolean panelVisible = false;
    private MaskConfigParser styleLoader;
    private LockStyleOnlineShapeView shapeView;

    /**
     * These three are set by onPictureSelected and read when the gallery and crop results return:
     * the height goes to the crop activity and the width to updatePicture.
     */
    private int imageWidth;
    private int imageHeight;
    private String pictureName;

    private Dialog loadingDialog;

    private ThemeDao styleStore;
    private PatternStyle styleInfo;
    private DiscreteSeekBar blurSeekBar;
    private RecyclingImageView blurBackground;

    private String styleFileName;

    /**
     * Taken from the parsed style and persisted as ONLINE_PIC_WIDTH and ONLINE_PIC_HEIGHT on
     * apply.
     */
    private int picWidth;
    private int picHeight;

    /**
     * Created on the main thread with the activity, so runnables posted from the apply worker run
     * on the UI thread.
     */
    private Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_online_style);

        blurLevel = appPreferences.getInt("ONLINE_BACKGROUND_BLUR_PROGRESS", 0);

        setStatusBarTranslucent(false);

        screenInfo = ScreenSize.get();
        Intent data = getIntent();
        if (data != null) {
            styleFileName = data.getStringExtra("EXTRA_MAINSCREEN_STYLE_FILE_NAME");
            // With no file name, or if parsing returns null, styleInfo stays null and
            // onSelectionChanged returns without doing anything. With no file name, shapeView also
            // stays null, which onDestroy checks.
            if (!TextUtils.isEmpty(styleFileName)) {
                styleLoader = new MaskConfigParser(screenInfo.width, screenInfo.height);
                shapeView = (LockStyleOnlineShapeView) findViewById(R.id.view_style_online);
                styleInfo = styleLoader.parseConfig(styleFileName);
                if (styleInfo != null) {
                    picWidth = styleInfo.getWidth();
                    picHeight = styleInfo.getHeight();

                    // getTitle() is used as a file path here, for the blurred backdrop, and again
                    // on apply as the wallpaper to copy.
                    if (styleInfo.getTitle() != null) {
                        blurBackground = (RecyclingImageView) findViewById(R.id.background_blur);
                        blurBackground.setBackgroundDrawable(BitmapDrawable.createFromPath(styleInfo.getTitle()));
                    }
                    shapeView.setUpView(styleInfo);
                    shapeView.setOnViewDetectedListener(this);
                }
            }
        }
        styleStore = new ThemeDao(this);
        findViewById(R.id.background_bg).setOnClickListener(this);
        findViewById(R.id.btn_style_apply).setOnClickListener(this);
        // The panel gets a listener but onClick has no case for its id, so taps on the panel do
        // nothing.
        findViewById(R.id.ll_main_screen_style_online_blur).setOnClickListener(this);
        blurPanel = findViewById(R.id.ll_main_screen_style_online_blur);
        blurSeekBar = (DiscreteSeekBar) findViewById(R.id.sb_main_screen_style_online_blur);
        blurSeekBar.setOnProgressChangeListener(new ProgressListener());
        // The range is 0 to 100, the same scale stored as ONLINE_BACKGROUND_BLUR_PROGRESS.
        blurSeekBar.setMax(100);
        blurSeekBar.setProgress(blurLevel);

        // The dialog is built up front so the apply path can show it at once and dismiss it from
        // either outcome.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_loading_large, null);
        loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setContentView(view);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop leaves the slot's current picture.
        if (resultCode != RESULT_OK) {
            return;
        }

        // 16: picture picked from the gallery, 256: picture cropped
        if (requestCode == 16 && data != null) {
            // The gallery intent is retargeted to the crop activity with the slot's file name and
            // height, and started for result 256; on success the same name and width refresh the
            // view.
            data.setClass(this, CropOnLinePictureActivity.class);
            data.putExtra("EXTRA_FILE_NAME", pictureName);
            data.putExtra("EXTRA_IMAGE_SIZE", imageHeight);
            startActivityForResult(data, 256);
        } else if (requestCode == 256) {
            shapeView.updatePicture(imageWidth, pictureName);
        }
    }

    /**
     * Called by the shape view for the chosen slot. The size and name are stored for the later
     * result callbacks, and URL is used as the crop output file name.
     */
    @Override
    public void onPictureSelected(int width, int height, String URL) {
        imageWidth = width;
        imageHeight = height;
        pictureName = URL;
        LockerUtils.pickImageFromGallery(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shapeView != null) {
            shapeView.release();
        }

        // Dismissing a dialog that is still showing avoids leaking its window when the activity
        // dies mid-apply.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first; only a second press leaves the screen.
        if (panelVisible) {
            hideBlurPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_style_apply:
                // The apply button runs the whole save-and-finish path.
                onSelectionChanged();
                break;
            case R.id.background_bg:
                if (panelVisible) {
                    hideBlurPanel();
                } else {
                    showBlurPanel();
                }
                break;
        }
    }

    /**
     * Slides the blur panel up from below over 300 ms; BlurPanelShowListener shows it and sets
     * panelVisible when it is in place.
     */
    private void showBlurPanel() {
        // The activity must be set before start, because the listener's onAnimationStart
        // dereferences it to make the panel visible.
        BlurPanelShowListener listener = new BlurPanelShowListener();
        listener.activity = this;
        // Starts one panel height below the resting place; for a 400 px panel, translationY goes
        // from 400 to 0.
        Animator animator = ObjectAnimator.ofFloat(blurPanel, "translationY", blurPanel.getHeight(), 0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(listener);
        animator.start();
    }

    /**
     * This only moves the panel 0 to its own height off screen; it stays VISIBLE. Nothing happens
     * unless the show animation has finished.
     */
    private void hideBlurPanel() {
        if (panelVisible) {
            Animator animator = ObjectAnimator.ofFloat(blurPanel, "translationY", 0, blurPanel.getHeight());
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    panelVisible = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onSelectionChanged() {
        // Nothing was parsed, so there is no style to apply.
        if (styleInfo == null) {
            return;
        }
        // Shown before the worker starts and dismissed by whichever runnable is posted at the end,
        // on success or failure.
        loadingDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The base selection step also runs on this worker thread.
                    LockOnlineStyleActivity.super.onSelectionChanged();
                    // Stores 4 under MAIN_SCREEN_STYLE, where LockMyNameStyleActivity stores 1.
                    unlockStyleStore.putInt("MAIN_SCREEN_STYLE", 4);
                    appPreferences.putInt("ONLINE_PIC_WIDTH", picWidth);
                    appPreferences.putInt("ONLINE_PIC_HEIGHT", picHeight);
                    appPreferences.putInt("ONLINE_BACKGROUND_BLUR_PROGRESS", blurLevel);

                    String filePath = LockerUtils.getOnlineStylePath(LockOnlineStyleActivity.this);
                    // The snapshot must be taken and saved before recycleBitmaps and release below
                    // free the view's bitmaps.
                    final Bitmap backgroundBitmap = LockerUtils.captureViewBitmap(shapeView);
                    LockerUtils.saveBitmapWithFormat(filePath, backgroundBitmap, Bitmap.CompressFormat.PNG);

                    shapeView.recycleBitmaps();
                    shapeView.release();
                    // Wallpaper failures are only logged, so apply still reaches the UI step. A
                    // failed copy skips the blur and broadcasts; a failed blur skips only the
                    // broadcasts.
                    try {
                        if (styleInfo != null && styleInfo.getTitle() != null) {
                            LockerUtils.copyWallpaperToAppDir(styleInfo.getTitle());
                            LockerUtils.recycleAllWallpaperBitmaps(LockerApplication.getInstance());
                        }
                        try {
                            // The copied background is decoded at screen size and passed to
                            // applyBackgroundBlur.
                            Bitmap bitmap = ImageCache.decodeBitmap(null, LockerUtils.getBackgroundPath(LockerApplication.getInstance()), ScreenSize
                                    .get().width, ScreenSize.get().height);
                            LockerUtils.applyBackgroundBlur(LockOnlineStyleActivity.this, bitmap);
                            LockerUtils.broadcastWallpaperTypeZero(LockOnlineStyleActivity.this);
                            LockerUtils.broadcastWallpaperTypeTwo(LockOnlineStyleActivity.this);
                        } catch (Exception e) {
                            DebugLog.logWarning(TAG, e.getMessage());
                        }
                    } catch (Exception e) {
                        DebugLog.logWarning(TAG, e.getMessage());
                    }

                    // Everything below touches views, the dialog and the activity result, so it
                    // runs on the main thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Intent intent = new Intent("ACTION_CHANGE_MYPHOTO");
                            sendBroadcast(intent);
                            Intent data = getIntent();
                            // Pattern fields are copied from styleInfo as the getters return them;
                            // lockerConfig.unlockStyle is what verifyAndApply falls back to when
                            // no password is stored.
                            lockerConfig.lockPatternSource = "PATTERN_IN_APP";
                            lockerConfig.cellWidth = styleInfo.getCellWidth();
                            lockerConfig.patternRows = styleInfo.getRows();
                            lockerConfig.unlockStyle = styleInfo.getCellWidth();
                            appPreferences.putInt("applock_theme_preview_password_color", styleInfo.getPadding());
                            // Called with request type 1 before the theme rows are updated and the
                            // activity finishes.
                            verifyAndApply(1);
                            // Marks as selected the row whose filePath plus separator equals
                            // styleInfo.getName(); for example "themes/a" matches "themes/a/". Any
                            // other row that was selected is reset to 0, and rows already correct
                            // are not written.
                            List<StyleItem> fileList = styleStore.getAll();
                            if (fileList != null) {
                                for (StyleItem f : fileList) {
                                    if (styleInfo.getName().equals(f.filePath + File.separator)) {
                                        f.styleSelected = 1;
                                        styleStore.markSelected(f);
                                    } else {
                                        if (f.styleSelected == 1) {
                                            f.styleSelected = 0;
                                            styleStore.markSelected(f);
                                        }
                                    }
                                }
                            }

                            // The calendar plugin font is taken from the style's margin and hint
                            // values.
                            appPreferences.putInt("PLUGIN_CALENDAR_FONT", styleInfo.getMargin());
                            appPreferences.putString(BasedPrefs.CALENDAR_FONT_NAME_KEY, styleInfo.getHint());
                            // The launching intent is reused as the result and carries the applied
                            // style file name back.
                            data.putExtra("EXTRA_MAINSCREEN_STYLE_FILE_NAME", styleFileName);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    DebugLog.logWarning(TAG, e.getMessage());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }

        }).start();

    }

    /**
     * 校验密码后设置样式
     */
    public void verifyAndApply(int requestType) {
        // Checks stored passwords in order: pattern style with a pattern password, then number
        // style with a number password. The matching router intent starts with verify_password and
        // VERIFY_TYPE set; a null intent starts nothing. With neither password, the style is
        // applied directly through unlockWithStyle.
        setThemeEnabled(true);
        int unlockStyle = unlockStyleStore.getInt("UNLOCK_STYLE");
        int passwordStyle = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");

        if (LockStyleRouter.isPatternPasswordStyle(passwordStyle) && fileStorage.hasPatternPassword()) {
            Intent intent = LockStyleRouter.createPPatternPasswordIntent(this, unlockStyle);
            if (intent != null) {
                intent.putExtra("verify_password", true);
                intent.putExtra("VERIFY_TYPE", requestType);
                startActivity(intent);
            }
        } else if (LockStyleRouter.isNumberPasswordStyle(passwordStyle) && fileStorage.hasNumberPassword()) {
            Intent intent = LockStyleRouter.createGNumberPasswordIntent(this, unlockStyle);
            if (intent != null) {
                intent.putExtra("verify_password", true);
                intent.putExtra("VERIFY_TYPE", requestType);
                startActivity(intent);
            }
        } else {
            unlockWithStyle(lockerConfig.unlockStyle);
        }
    }

    /**
     * Records every progress change but applies blur only when a touch drag ends, so a drag from
     * 10 to 60 blurs once at 60. The initial setProgress in onCreate triggers no apply.
     */
    private class ProgressListener implements DiscreteSeekBar.OnProgressChangeListener {

        int progress;

        @Override
        public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean b) {
            progress = value;
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            applyBlur(progress);
        }
    }

    /**
     * Delegates to the base class setBlurLevel; the blurLevel saved on apply is the inherited
     * field.
     */
    private void applyBlur(int value) {
        super.setBlurLevel(value);
    }

}
