/*
 * Lets the user edit the picture unlock style (style 3). Three tabs send edits through the
 * LockStyleListener callbacks into lockerConfig and into the large locker view, and after each
 * edit the smaller preview view redraws from the locker view's bitmaps. Picking a picture opens
 * the gallery, sends the pick to CropPictureActivity, and reloads the locker view from the cropped
 * file. Applying writes every picture setting to appPreferences on a background thread and
 * rebuilds the mask pictures when needed. It then returns to the main thread through handler to
 * dismiss the loading dialog and finish. The changed flag links the editing callbacks to
 * applySettings.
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
import com.valrator.lockscreen.locker.activity.PictureStyleActivity;
import com.valrator.lockscreen.locker.activity.NumberShapeFragment;
import com.valrator.lockscreen.locker.activity.PictureStyleSettingFragment;
import com.valrator.lockscreen.locker.activity.ShapePickerFragment;
import com.valrator.lockscreen.locker.custom.CropPictureActivity;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockStylePictureShapeView;

import java.io.File;
import java.util.ArrayList;

public class LockDPictureStyleActivity extends PictureStyleActivity implements LockStylePictureShapeView.LockStyleListener {

    private static final String TAG = LockDPictureStyleActivity.class.getName();

    /**
     * Read from the launching intent's verify_password extra, and passed to finishWithResult when
     * request 1 comes back OK.
     */
    private boolean needVerify;
    private Dialog loadingDialog;

    private TabPageIndicator indicator;
    private TabPagerAdapter pagerAdapter;
    private ViewPager pager;

    private LockStylePictureShapeView previewView;
    private LockStylePictureShapeView lockerView;
    /**
     * Set by edits to shape, color, digits, border or picture. applySettings rebuilds the mask
     * pictures only when this is true or no mask file exists yet.
     */
    private boolean changed = false;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Created while the activity is constructed, so it posts to the main thread. The apply thread
     * uses it for every dialog and finish step.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_circle_style);

        Intent intent = getIntent();
        if (intent != null) {
            needVerify = intent.getBooleanExtra("verify_password", false);
        }
        setStatusBarTranslucent(true);

        // Each fragment's position pairs with the icon at the same index in the array given to
        // TabPagerAdapter, so adding or reordering a tab means editing both lists.
        fragments.add(NumberShapeFragment.newInstance(LockStyleConstants.lockStyleItemIcons));
        fragments.add(ShapePickerFragment.newInstance());
        // The settings tab is seeded from the current lockerConfig values, so it opens showing
        // what is already saved.
        fragments.add(PictureStyleSettingFragment.newInstance(
                lockerConfig.pictureShowDigit, lockerConfig.pictureShowBorder, lockerConfig.pictureBorderAlpha,
                8, lockerConfig.pictureShowAnimation, lockerConfig.picturePictureScale,
                0));

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments,
                new int[]{R.drawable.style_shape_selector, R.drawable.style_color_selector,
                        R.drawable.style_setting_selector});
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager, 2);

        startEditAnimation();

        // Inflated with a null parent because the layout becomes the whole content of a
        // translucent, untitled Dialog that covers the editor while applying.
        View indeterminateView = LayoutInflater.from(this).inflate(R.layout.layout_loading_large, null);
        loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setContentView(indeterminateView);

        // Until a later result is set, leaving the screen reports RESULT_CANCELED with the
        // launching intent.
        setResult(RESULT_CANCELED, getIntent());
    }

    private void startEditAnimation() {
        // Both views are looked up in the content view, so this must run after setContentView.
        lockerView = (LockStylePictureShapeView) findViewById(R.id.locker);
        previewView = (LockStylePictureShapeView) findViewById(R.id.preview);
        setupPreviews();
    }

    private void setupPreviews() {
        try {
            // The locker view is set up first, at 0.6 where the preview uses 0.8, because the
            // preview borrows its bitmaps through refreshPreview. An exception or OutOfMemoryError
            // here is swallowed, and the screen stays open with whatever setup finished.
            lockerView.setupLocker(3, 0.6f, lockerConfig.pictureStyleShape,
                    lockerConfig.pictureShowDigit, lockerConfig.pictureShowBorder, lockerConfig.pictureFontColor,
                    lockerConfig.pictureBorderAlpha, lockerConfig.picturePictureScale);
            lockerView.setOnLDigitListener(this);
            previewView.setupPreview(3, 0.8f, lockerConfig.pictureStyleShape,
                    lockerConfig.pictureShowDigit, lockerConfig.pictureShowBorder, lockerConfig.pictureFontColor,
                    lockerConfig.pictureBorderAlpha, lockerConfig.picturePictureScale);
            refreshPreview();
            previewView.setOnLDigitListener(this);
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    // The preview shares the bitmaps already loaded by the locker view
    private void refreshPreview() {
        // No second decode happens here. The preview takes the same map objects, is flagged with
        // setmIsPrepare(true) and is invalidated, so it redraws what the locker view holds.
        previewView.setmPMap(lockerView.getmPMap());
        previewView.setmMaskPMap(lockerView.getmMaskPMap());
        previewView.setmIsPrepare(true);
        previewView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled gallery or crop, is ignored and
        // leaves the current picture and flags untouched.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 16 && data != null) {
                    // picture picked, crop it next
                    data.setClass(this, CropPictureActivity.class);
                    // The target file name comes from the saved HIT_NUMBER. With HIT_NUMBER "5"
                    // the crop is asked for pnin_5.jpg, and with nothing saved it falls back to
                    // pnin_0.jpg.
                    data.putExtra("UNLOCK_STYLE", 3);
                    data.putExtra("UNLOCK_BITMAP_PATH", "pnin_" + appPreferences.getString("HIT_NUMBER", "0") + ".jpg");
                    startActivityForResult(data, 256);
                } else if (requestCode == 256) {
                    // A finished crop counts as a change, so masks are rebuilt on apply. The
                    // locker view reloads the picture for the same HIT_NUMBER before the preview
                    // copies its maps.
                    changed = true;
                    lockerView.loadPicture(appPreferences.getString("HIT_NUMBER", "0"));

                    refreshPreview();
                } else if (requestCode == 1) {
                    // A successful request 1 selects style 3 and finishes with needVerify as the
                    // flag.
                    lockerConfig.unlockStyle = 3;
                    finishWithResult(needVerify);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The floating button saves and exits, while button_apply only runs the inherited
            // startPreviewAnimation.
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
        // The dialog is shown on the main thread before the work starts. The thread writes
        // settings and masks, then posts back through handler for every UI step.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // lockerConfig is read and written from this background thread, and the saved
                    // values are whatever the editing callbacks stored there on the main thread.
                    lockerConfig.unlockStyle = 3;
                    lockerConfig.unlockPasswordStyle = 1;
                    appPreferences.putInt("PICTURE_FONT_COLOR", lockerConfig.pictureFontColor);
                    appPreferences.putBoolean("PICTURE_SHOW_DIGIT", lockerConfig.pictureShowDigit);
                    appPreferences.putBoolean("PICTURE_SHOW_BORDER", lockerConfig.pictureShowBorder);
                    appPreferences.putInt("PICTURE_STYLE_SHAPE", lockerConfig.pictureStyleShape);
                    appPreferences.putInt("PICTURE_BORDER_ALPH", lockerConfig.pictureBorderAlpha);
                    appPreferences.putBoolean("PICTURE_SHOW_ANIMATION", lockerConfig.pictureShowAnimation);
                    appPreferences.putFloat("PICTURE_PICTURE_SCALE", lockerConfig.picturePictureScale);

                    // regenerate the masks when something changed or none were saved yet
                    File f = new File(LockerUtils.getDataPath(getApplicationContext(), "pnin_mask_1.jpg"));
                    if (changed || !f.exists()) {
                        lockerView.saveMaskPictures();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Covers loadingDialog having been set to null in onDestroy before
                            // this post runs.
                            if (loadingDialog == null) {
                                return;
                            }
                            loadingDialog.dismiss();
                            // When needsUnlockSetup reports true, the activity stays open after
                            // the dialog closes; otherwise it finishes with true.
                            if (!needsUnlockSetup()) {
                                finishWithResult(true);
                            }
                        }
                    });
                } catch (Exception e) {
                    // On failure only the dialog is dismissed, so the user stays on the editor.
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
        // Both views are released and their references dropped when the activity ends. The dialog
        // is dismissed here only if it is still showing.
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

    @Override
    public void onShapeChanged(int pos) {
        changed = true;
        // pos is the index chosen in the shape tab. It is stored in lockerConfig and applied to
        // the locker view, whose redrawn maps then go to the preview.
        lockerConfig.pictureStyleShape = pos;
        lockerView.setShape(pos);
        refreshPreview();
    }

    @Override
    public void selectShape(int pos) {
        changed = true;
        // pos indexes LockStyleConstants.textColorIds, which holds color resource ids. The id is
        // resolved to its color value so lockerConfig stores the color: pos 2 stores the color
        // behind textColorIds[2], not the id. An index outside the array throws.
        int color = LockStyleConstants.textColorIds[pos];
        color = getResources().getColor(color);
        lockerConfig.pictureFontColor = color;
        lockerView.setFontColor(color);
        refreshPreview();
    }

    @Override
    public void setShowDigit(boolean visible) {
        changed = true;
        lockerConfig.pictureShowDigit = visible;
        lockerView.setShowDigit(visible);
        refreshPreview();
    }

    @Override
    public void setShowBorder(boolean drawBorder) {
        changed = true;
        lockerConfig.pictureShowBorder = drawBorder;
        lockerView.setShowBorder(drawBorder);
        refreshPreview();
    }

    @Override
    public void setBorderAlpha(int alph) {
        changed = true;
        lockerConfig.pictureBorderAlpha = alph;
        lockerView.setBorderAlph(alph);
        refreshPreview();
    }

    @Override
    public void setShowAnimation(boolean visible) {
        // Only the flag is stored. Neither view changes and changed is not set, so this alone
        // never forces new masks.
        lockerConfig.pictureShowAnimation = visible;
    }

    @Override
    public void setScale(float scale) {
        // Scale goes to both views directly rather than through refreshPreview, and it does not
        // set changed.
        lockerConfig.picturePictureScale = scale;
        lockerView.setScale(scale);
        previewView.setScale(scale);
    }

    @Override
    public void savePicture(String hitNumber) {
        // A null or empty hitNumber is ignored. Otherwise HIT_NUMBER is saved before the gallery
        // opens, because it picks the pnin_ file the crop writes later; both views drop their
        // current picture first.
        if (!TextUtils.isEmpty(hitNumber)) {
            changed = true;
            lockerView.resetPicture();
            previewView.resetPicture();
            appPreferences.putString("HIT_NUMBER", hitNumber);
            LockerUtils.pickImageFromGallery(this);
        }
    }
}
