/*
 * Edits the picture lock style. Three fragment tabs report changes through the LockStyleListener
 * callbacks, which update lockerConfig and the lock view and then mirror its pictures onto the
 * preview through syncPreview. Choosing a picture goes from savePicture to a picker, then to
 * CropPictureActivity, then back to loadPicture. applySettings writes the config to appPreferences
 * on a background thread, rebuilds the mask pictures when needed, and posts back through handler
 * to decide whether to close. styleChanged links the two halves: edits set it, and a rebuild
 * happens only when it is set or the mask file is missing.
 */
package com.valrator.lockscreen.locker.activity.password;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.NumberShapeFragment;
import com.valrator.lockscreen.locker.activity.PictureStyleActivity;
import com.valrator.lockscreen.locker.activity.PictureStyleSettingFragment;
import com.valrator.lockscreen.locker.activity.ShapePickerFragment;
import com.valrator.lockscreen.locker.custom.CropPictureActivity;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockStylePictureShapeView;

import java.io.File;
import java.util.ArrayList;

/**
 * 真实图片锁屏样式设置
 */
public class LockLPictureStyleActivity extends PictureStyleActivity implements LockStylePictureShapeView.LockStyleListener {

    private static final String TAG = LockLPictureStyleActivity.class.getName();
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private TabPagerAdapter pagerAdapter;
    private ArrayList<Fragment> styleFragments = new ArrayList<Fragment>();
    private LockStylePictureShapeView previewView;
    private LockStylePictureShapeView styleView;
    private Dialog loadingDialog;
    /**
     * Created with the activity on the main thread, so runnables posted from the apply thread run
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Set by edits that change what the lock view draws and by a new picture, and read by
     * applySettings. Scale and animation changes do not set it.
     */
    private boolean styleChanged = false;
    /**
     * Passed to finishWithResult when a request-1 result returns OK.
     */
    private boolean verifyPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_circle_style);
        Intent intent = getIntent();
        if (intent != null) {
            verifyPassword = intent.getBooleanExtra("verify_password", false);
        }

        setupToolbar(true);

        styleFragments.add(NumberShapeFragment.newInstance(LockStyleConstants.lockStyleItemIcons));
        styleFragments.add(ShapePickerFragment.newInstance());
        styleFragments.add(PictureStyleSettingFragment.newInstance(lockerConfig.leftPictureShowDigit, lockerConfig.leftPictureShowBorder,
                lockerConfig.leftPictureBorderAlpha, 5, lockerConfig.leftPictureShowAnimation, lockerConfig.leftPicturePictureScale, 0));

        /*
         * 初始化view
         * 创建并设置3个fragment
         * 初始化dialog
         */
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), styleFragments,
                new int[]{R.drawable.style_shape_selector, R.drawable.style_color_selector,
                        R.drawable.style_setting_selector});

        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager, 2);

        startEditAnimation();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_loading_large, null);

        loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setContentView(dialogView);
        // Default result: unless a later setResult replaces it, leaving reports canceled with the
        // launching intent.
        setResult(RESULT_CANCELED, getIntent());
    }

    private void startEditAnimation() {
        styleView = (LockStylePictureShapeView) findViewById(R.id.locker);
        previewView = (LockStylePictureShapeView) findViewById(R.id.preview);

        setupStyleViews();
    }

    /**
     * Both views get the same shape, digit, border, color, alpha and scale values from
     * lockerConfig and both report to this activity; the preview's pictures are then filled from
     * the lock view by syncPreview.
     */
    private void setupStyleViews() {
/*
 * 初始化锁屏控件和预览控件
 */
        try {
            styleView.setupLocker(5, 0.6f,
                    lockerConfig.leftPictureStyleShape, lockerConfig.leftPictureShowDigit,
                    lockerConfig.leftPictureShowBorder, lockerConfig.leftPictureFontColor,
                    lockerConfig.leftPictureBorderAlpha, lockerConfig.leftPicturePictureScale);

            styleView.setOnLDigitListener(this);

            previewView.setupPreview(5, 0.8f,
            lockerConfig.leftPictureStyleShape, lockerConfig.leftPictureShowDigit,
            lockerConfig.leftPictureShowBorder, lockerConfig.leftPictureFontColor,
            lockerConfig.leftPictureBorderAlpha, lockerConfig.leftPicturePictureScale);

            syncPreview();
            previewView.setOnLDigitListener(this);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * The preview takes the lock view's picture and mask maps instead of loading its own. Every
     * edit that changes the lock view must call this afterwards to keep the two matching.
     */
    private void syncPreview() {
// 将锁屏控件的图片同步到预览控件
        previewView.setmPMap(styleView.getmPMap());
        previewView.setmMaskPMap(styleView.getmMaskPMap());
        previewView.setmIsPrepare(true);
        previewView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored, so a cancelled pick or crop leaves both views as they
        // are.
        if (resultCode == RESULT_OK) {
            try {
                // The returned intent for request 16 is reused to start CropPictureActivity with a
                // file name built from HIT_NUMBER, so HIT_NUMBER 3 gives lnin_3.jpg. The crop
                // result comes back under request 0x100.
                if (requestCode == 16 && data != null) {
                    // 交给CropPictureActivity裁剪
                    data.setClass(this, CropPictureActivity.class);
                    data.putExtra("UNLOCK_STYLE", 5);
                    data.putExtra("UNLOCK_BITMAP_PATH", "lnin_" + appPreferences.getString("HIT_NUMBER", "0") + ".jpg");
                    startActivityForResult(data, 0x100);
                } else if (requestCode == 0x100) {
                    // A finished crop counts as a style change so the next apply rebuilds the
                    // masks, and the picture is reloaded by the same HIT_NUMBER used for the file
                    // name.
                    styleChanged = true;
                    styleView.loadPicture(appPreferences.getString("HIT_NUMBER", "0"));
                    syncPreview();
                } else if (requestCode == 1) {
                    lockerConfig.unlockStyle = 5;
                    finishWithResult(verifyPassword);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; only the two ids below are handled here.
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.float_button_apply:
                applySettings();
                break;
            case R.id.button_apply:
                startPreviewAnimation();
                break;
            default:
                break;
        }
    }

    @Override
    protected void applySettings() {
        // 显示dialog
        loadingDialog.show();

        // Preference writes and mask generation run off the main thread while the dialog shows,
        // and all UI work is posted back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // config持久化
                    lockerConfig.unlockStyle = 5;
                    lockerConfig.unlockPasswordStyle = 1;
                    appPreferences.putInt("LPICTURE_FONT_COLOR", lockerConfig.leftPictureFontColor);
                    appPreferences.putBoolean("LPICTURE_SHOW_DIGIT", lockerConfig.leftPictureShowDigit);
                    appPreferences.putBoolean("LPICTURE_SHOW_BORDER", lockerConfig.leftPictureShowBorder);
                    appPreferences.putInt("LPICTURE_STYLE_SHAPE", lockerConfig.leftPictureStyleShape);
                    appPreferences.putInt("LPICTURE_BORDER_ALPH", lockerConfig.leftPictureBorderAlpha);
                    appPreferences.putBoolean("LPICTURE_SHOW_ANIMATION", lockerConfig.leftPictureShowAnimation);
                    appPreferences.putFloat("LPICTURE_PICTURE_SCALE", lockerConfig.leftPicturePictureScale);

                    // 遮罩图片不存在或样式已改变时重新生成
                    File maskFile = new File(LockerUtils.getDataPath(
                            getApplicationContext(), "lnin_mask_1.jpg"));
                    // The mask is rebuilt when styleChanged is set or when lnin_mask_1.jpg is
                    // missing from the data path.
                    if (styleChanged || !maskFile.exists()) {
                        styleView.saveMaskPictures();
                    }
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // The first apply goes through finishWithResult(true); later ones only
                            // clear styleChanged.
                            if (!needsUnlockSetup()) {
                                finishWithResult(true);
                            } else {
                                styleChanged = false;
                            }
                        }
                    });
                } catch (Exception e) {
                    // On failure only the dialog closes. The screen stays open and styleChanged
                    // keeps its value, so a later apply tries the rebuild again.
                    handler.post(new Runnable() {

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (styleView != null) {
            styleView.release();
            styleView = null;
        }

        if (previewView != null) {
            previewView.release();
            previewView = null;
        }

        // The dialog is dismissed only if it is still showing, which happens when the screen
        // closes during an apply.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onShapeChanged(int value) {
        styleChanged = true;
        lockerConfig.leftPictureStyleShape = value;
        styleView.setShape(value);
        syncPreview();
    }

    @Override
    public void selectShape(int index) {
        styleChanged = true;
        // index selects from LockStyleConstants.textColorIds, so it must lie within that array.
        int color = getResources().getColor(LockStyleConstants.textColorIds[index]);
        lockerConfig.leftPictureFontColor = color;
        styleView.setFontColor(color);
        syncPreview();
    }

    @Override
    public void setShowDigit(boolean value) {
        styleChanged = true;
        lockerConfig.leftPictureShowDigit = value;
        styleView.setShowDigit(value);
        syncPreview();
    }

    @Override
    public void setShowBorder(boolean value) {
        styleChanged = true;
        lockerConfig.leftPictureShowBorder = value;
        styleView.setShowBorder(value);
        syncPreview();
    }

    @Override
    public void setBorderAlpha(int value) {
        styleChanged = true;
        lockerConfig.leftPictureBorderAlpha = value;
        styleView.setBorderAlph(value);
        syncPreview();
    }

    @Override
    public void setShowAnimation(boolean value) {
        // The value is only stored: neither view is told, and styleChanged is not set.
        lockerConfig.leftPictureShowAnimation = value;
    }

    @Override
    public void setScale(float value) {
        // Scale goes to both views directly rather than through syncPreview, and it does not set
        // styleChanged.
        lockerConfig.leftPicturePictureScale = value;
        styleView.setScale(value);
        previewView.setScale(value);
    }

    @Override
    public void savePicture(String number) {
        // An empty number is ignored. HIT_NUMBER must be stored before the picker opens, because
        // onActivityResult builds the crop file name from it and reloads the picture by it.
        if (!TextUtils.isEmpty(number)) {
            styleChanged = true;
            styleView.resetPicture();
            previewView.resetPicture();
            appPreferences.putString("HIT_NUMBER", number);
            LockerUtils.pickImageFromGallery(this);
        }
    }
}
