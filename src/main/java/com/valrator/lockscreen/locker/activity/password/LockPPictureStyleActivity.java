/*
 * Lets the user edit a picture-based lock style and save it. lockerView holds the working picture
 * and mask bitmaps. syncPreview hands them to previewView after each edit, so the preview mirrors
 * the locker. When a view reports a hit number through onPasswordSet, the number is stored under
 * HIT_NUMBER and the gallery opens; the returned picture goes through CropPictureActivity and is
 * then set on lockerView. Choices from the three tab fragments go into the shared lockerConfig,
 * and applySettings writes them to preferences on a worker thread before finishing on the UI
 * thread.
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
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockStylePPictureShapeView;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockStylePPictureShapeView.PictureShapeListener;

import java.io.File;
import java.util.ArrayList;

public class LockPPictureStyleActivity extends PictureStyleActivity implements PictureShapeListener {
    private static final String TAG = LockPPictureStyleActivity.class.getName();

    private TabPageIndicator tabIndicator;
    private TabPagerAdapter pagerAdapter;

    /**
     * Working view: every edit goes to it first, and applySettings saves the mask from it.
     */
    private LockStylePPictureShapeView lockerView;
    /**
     * Draws the bitmaps that syncPreview takes from lockerView after each edit.
     */
    private LockStylePPictureShapeView previewView;
    private Dialog loadingDialog;
    /**
     * Read from the verify_password extra and passed to finishWithResult when request code 1
     * returns.
     */
    private boolean verifyPassword;

    private ViewPager viewPager;
    /**
     * Set by edits made in this session; applySettings rewrites the mask file when it is true or
     * the file is missing.
     */
    private boolean modified = false;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Created with the activity on the UI thread, so Runnables posted to it from the applySettings
     * worker run on that thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_p_picture_style);
        Intent intent = getIntent();
        if (intent != null) {
            verifyPassword = intent.getBooleanExtra("verify_password", false);
        }
        setStatusBarTranslucent(true);
        // The three fragments are listed in the same order as the three icon drawables given to
        // TabPagerAdapter below.
        fragments.add(NumberShapeFragment.newInstance(LockStyleConstants.lockStyleItemIcons));
        fragments.add(ShapePickerFragment.newInstance());
        // The settings tab starts from the saved border, alpha, animation and scale values, so
        // reopening the editor shows the current choices.
        fragments.add(PictureStyleSettingFragment.newInstance(false, lockerConfig.ppictureShowBorder, lockerConfig.ppictureBorderAlpha, 4, lockerConfig.ppictureShowAnimation, lockerConfig.ppicturePictureScale, 0));

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, new int[]{R.drawable.style_shape_selector, R.drawable.style_color_selector, R.drawable.style_setting_selector});
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager, 2);
        // Looks up both views and initialises them, so it must run after setContentView.
        startEditAnimation();

        View view = LayoutInflater.from(this).inflate(R.layout.layout_loading_large, null);
        loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setContentView(view);
        // The default result is RESULT_CANCELED with the launching intent; it stays that way
        // unless a later call sets another result before finishing.
        this.setResult(RESULT_CANCELED, getIntent());
    }

    private void startEditAnimation() {
        previewView = (LockStylePPictureShapeView) this.findViewById(R.id.preview);
        lockerView = (LockStylePPictureShapeView) this.findViewById(R.id.locker);
        this.setupPreviews();
    }

    /**
     * lockerView is initialised first because syncPreview reads its bitmaps; any Exception or
     * OutOfMemoryError in these calls is swallowed, so onCreate still completes.
     */
    private void setupPreviews() {
        try {
            this.lockerView.init(0.5f, lockerConfig.ppictureStyleShape, false, lockerConfig.ppictureShowBorder, lockerConfig.ppictureBorderColor, lockerConfig.ppictureBorderAlpha, lockerConfig.ppicturePictureScale);
            this.lockerView.setOnLDigitListener(this);
            this.previewView.initPreview(0.7f, lockerConfig.ppictureStyleShape, false, lockerConfig.ppictureShowBorder, lockerConfig.ppictureBorderColor, lockerConfig.ppictureBorderAlpha, lockerConfig.ppicturePictureScale);
            this.syncPreview();
            this.previewView.setOnLDigitListener(this);
        } catch (Exception | OutOfMemoryError e) {
            // Ignore the exception
        }
    }

    /**
     * Gives previewView the picture and mask bitmaps that lockerView returns, marks it prepared
     * and redraws it; skip this after a lockerView change and the preview shows the old state.
     */
    private void syncPreview() {
        this.previewView.setmPMap(this.lockerView.getmPMap());
        this.previewView.setmMaskPMap(this.lockerView.getmMaskPMap());
        this.previewView.setmIsPrepare(true);
        this.previewView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled gallery or crop leaves the current image; any
        // exception in this chain is swallowed.
        if (resultCode == RESULT_OK) {
            try {
                // The returned intent is reused to open CropPictureActivity, with the file named
                // from HIT_NUMBER: for HIT_NUMBER "3" it is ppin_3.jpg, and with none stored it is
                // ppin_0.jpg.
                if (requestCode == 16 && data != null) {
                    data.setClass(this, CropPictureActivity.class);
                    data.putExtra("UNLOCK_STYLE", 4);
                    data.putExtra("UNLOCK_BITMAP_PATH", "ppin_" + appPreferences.getString("HIT_NUMBER", "0") + ".jpg");
                    startActivityForResult(data, 256);
                } else if (requestCode == 256) {
                    modified = true;
                    lockerView.setImagePath(appPreferences.getString("HIT_NUMBER", "0"));
                    syncPreview();
                } else if (requestCode == 1) {
                    lockerConfig.unlockStyle = 4;
                    finishWithResult(verifyPassword);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // float_button_apply saves through applySettings; button_apply only starts the preview
        // animation and saves nothing.
        switch (v.getId()) {
            case R.id.float_button_apply:
                applySettings();
                break;
            case R.id.button_apply:
                startPreviewAnimation();
                break;
        }
    }

    @Override
    protected void applySettings() {
        // The dialog is shown on the UI thread before the worker starts and is dismissed only
        // through handler posts.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // unlockStyle and unlockPasswordStyle are set first, then each style value in
                    // lockerConfig is copied to its preference key.
                    lockerConfig.unlockStyle = 4;
                    lockerConfig.unlockPasswordStyle = 2;
                    appPreferences.putInt("PPICTURE_BORDER_COLOR", lockerConfig.ppictureBorderColor);
                    appPreferences.putBoolean("PPICTURE_SHOW_BORDER", lockerConfig.ppictureShowBorder);
                    appPreferences.putInt("PPICTURE_STYLE_SHAPE", lockerConfig.ppictureStyleShape);
                    appPreferences.putInt("PPICTURE_BORDER_ALPH", lockerConfig.ppictureBorderAlpha);
                    appPreferences.putBoolean("PPICTURE_SHOW_ANIMATION", lockerConfig.ppictureShowAnimation);
                    appPreferences.putFloat("PPICTURE_PICTURE_SCALE", lockerConfig.ppicturePictureScale);
                    // The mask is written when edits were made or no ppin_mask_1.jpg exists yet;
                    // applying with no edits while the file exists skips saveMask.
                    File mask = new File(LockerUtils.getDataPath(getApplicationContext(), "ppin_mask_1.jpg"));
                    if (modified || !mask.exists()) {
                        lockerView.saveMask();
                    }
                    // Dialog calls go back through handler because they must run on the UI thread,
                    // not on this worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Returns early if onDestroy already cleared the dialog while the
                            // worker ran.
                            if (loadingDialog == null) {
                                return;
                            }
                            loadingDialog.dismiss();
                            // Finishes with true only when needsUnlockSetup returns false;
                            // otherwise the activity stays open.
                            if (!needsUnlockSetup()) {
                                finishWithResult(true);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Hide the loading dialog so the screen stays usable.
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
        // Each view is released and its field nulled; the dialog is dismissed and cleared only if
        // it is still showing.
        if (lockerView != null) {
            lockerView.release();
            lockerView = null;
        }
        if (previewView != null) {
            previewView.release();
            previewView = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The style setters below store the value in lockerConfig for applySettings; most also apply
     * it to lockerView, call syncPreview and set modified so the mask is regenerated.
     */
    @Override
    public void onShapeChanged(int shape) {
        modified = true;
        this.lockerConfig.ppictureStyleShape = shape;
        this.lockerView.setShape(shape);
        syncPreview();
    }

    @Override
    public void selectShape(int i) {
        modified = true;
        int borderColor = getResources().getColor(LockStyleConstants.textColorIds[i]);
        this.lockerConfig.ppictureBorderColor = borderColor;
        this.lockerView.setBorderColor(borderColor);
        syncPreview();
    }

    @Override
    public void setShowDigit(boolean selected) {
        // Do nothing;
    }

    @Override
    public void setShowBorder(boolean selected) {
        modified = true;
        this.lockerConfig.ppictureShowBorder = selected;
        this.lockerView.setShowBorder(selected);
        syncPreview();
    }

    @Override
    public void setBorderAlpha(int percentage) {
        modified = true;
        this.lockerConfig.ppictureBorderAlpha = percentage;
        this.lockerView.setBorderAlph(percentage);
        syncPreview();
    }

    @Override
    public void setShowAnimation(boolean selected) {
        this.lockerConfig.ppictureShowAnimation = selected;
    }

    @Override
    public void setScale(float scale) {
        this.lockerConfig.ppicturePictureScale = scale;
        this.lockerView.setScale(scale);
        this.previewView.setScale(scale);
    }

    @Override
    public void onPasswordSet(String hitNumber) {
        // Null or empty hit numbers are ignored. HIT_NUMBER is stored before the gallery opens
        // because onActivityResult reads it to name and load the cropped file.
        if (!TextUtils.isEmpty(hitNumber)) {
            modified = true;
            lockerView.clearPattern();
            previewView.clearPattern();
            appPreferences.putString("HIT_NUMBER", hitNumber);
            LockerUtils.pickImageFromGallery(this);
        }
    }
}
