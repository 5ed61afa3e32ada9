/*
 * Lets the user edit the grid picture unlock style (style 11), where a picture must exist before
 * any setting takes effect. pictureAdded, restored from the GRID_PICTURE_ADDED preference, picks
 * the start state. Without a picture, grid_add images sized to each view stand in for the locker
 * and preview. With one, the locker view is set up and the preview borrows its bitmaps. Tapping a
 * view or placeholder opens the gallery, the pick goes to CropGridPictureActivity, and the crop
 * result sets pictureAdded and reloads the picture. The editing callbacks and applySettings do
 * nothing until pictureAdded is true.
 */
package com.valrator.lockscreen.locker.activity.password;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.PictureStyleActivity;
import com.valrator.lockscreen.locker.activity.ShapePickerFragment;
import com.valrator.lockscreen.locker.custom.CropGridPictureActivity;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockStyleGPictureShapeView;

import java.io.File;
import java.util.ArrayList;

public class LockGPictureActivity extends PictureStyleActivity {

    private boolean needVerify;
    private Dialog loadingDialog;

    private TabPageIndicator indicator;
    private TabPagerAdapter pagerAdapter;
    private ViewPager pager;

    private LockStyleGPictureShapeView previewView;
    private LockStyleGPictureShapeView lockerView;
    private boolean changed = false;
    /**
     * Saved as GRID_PICTURE_ADDED after the first successful crop, so later visits open straight
     * into editing.
     */
    private boolean pictureAdded = false;
    private ImageView addImage;
    private ImageView addPreviewImage;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_g_picture_style);

        Intent intent = getIntent();
        if (intent != null) {
            needVerify = intent.getBooleanExtra("verify_password", false);
        }
        setStatusBarTranslucent(true);

        // Only one tab exists here, and the icon array below holds one entry to match it.
        fragments.add(ShapePickerFragment.newInstance());

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments,
                new int[]{R.drawable.style_color_selector});
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager, 2);

        previewView = (LockStyleGPictureShapeView) findViewById(R.id.preview);
        lockerView = (LockStyleGPictureShapeView) findViewById(R.id.locker);
        addImage = (ImageView) findViewById(R.id.image_add);
        addPreviewImage = (ImageView) findViewById(R.id.image_add_preview);

        // A missing preference reads as false, so a first visit shows the placeholders.
        pictureAdded = appPreferences.getBoolean("GRID_PICTURE_ADDED", false);

        // startEditAnimation only hides the add images; setupPreviews then sets up the views with
        // the saved picture.
        if (pictureAdded) {
            startEditAnimation();
            setupPreviews();
        } else {
            setupPlaceholders();
        }

        View indeterminateView = LayoutInflater.from(this).inflate(R.layout.layout_loading_large, null);
        loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setContentView(indeterminateView);

        setResult(RESULT_CANCELED, getIntent());
    }

    private void startEditAnimation() {
        // Hides both add images. Runs at start when a picture exists, and again after the first
        // crop.
        if (addImage != null) {
            addImage.setVisibility(View.GONE);
        }
        if (addPreviewImage != null) {
            addPreviewImage.setVisibility(View.GONE);
        }
    }

    // Until a picture was added, "add" buttons sized like the grid cover both views
    private void setupPlaceholders() {
        try {
            // The views are set up only to learn their size. Each add image takes the matching
            // view's height and width and is centred, so a locker view reporting 600 by 600 gets a
            // 600 by 600 add image.
            lockerView.setup(0.6f, lockerConfig.gridStyleShape, lockerConfig.gridShowDigit,
                    lockerConfig.gridShowBorder, lockerConfig.gridFontColor, lockerConfig.gridBorderAlpha, lockerConfig.gridPictureScale);
            lockerView.invalidate();
            RelativeLayout.LayoutParams lockerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lockerParams.height = lockerView.getViewHeight();
            lockerParams.width = lockerView.getmViewWidth();
            lockerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            addImage.setLayoutParams(lockerParams);
            addImage.setImageResource(R.drawable.grid_add);
            addImage.setOnClickListener(this);

            // The preview is set up with 1.0 where the locker used 0.6, and its placeholder takes
            // the preview's own measured size.
            previewView.setup(1.0f, lockerConfig.gridStyleShape, lockerConfig.gridShowDigit,
                    lockerConfig.gridShowBorder, lockerConfig.gridFontColor, lockerConfig.gridBorderAlpha, lockerConfig.gridPictureScale);
            previewView.invalidate();
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            previewParams.height = previewView.getViewHeight();
            previewParams.width = previewView.getmViewWidth();
            previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            addPreviewImage.setLayoutParams(previewParams);
            addPreviewImage.setImageResource(R.drawable.grid_add);
            addPreviewImage.setOnClickListener(this);
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    private void setupPreviews() {
        try {
            // The locker view uses setupAndLoad, while the preview uses setup and then gets the
            // locker view's maps in refreshPreview, so the locker must be set up first. Taps on
            // either view reopen the gallery to replace the picture.
            lockerView.setupAndLoad(0.6f, lockerConfig.gridStyleShape, lockerConfig.gridShowDigit,
                    lockerConfig.gridShowBorder, lockerConfig.gridFontColor, lockerConfig.gridBorderAlpha, lockerConfig.gridPictureScale);
            lockerView.setOnClickListener(this);

            previewView.setup(1.0f, lockerConfig.gridStyleShape, lockerConfig.gridShowDigit,
                    lockerConfig.gridShowBorder, lockerConfig.gridFontColor, lockerConfig.gridBorderAlpha, lockerConfig.gridPictureScale);
            refreshPreview();
            previewView.setOnClickListener(this);
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    // The preview shares the bitmaps already loaded by the locker view
    private void refreshPreview() {
        // The same map objects are handed over, so after each change the preview draws exactly
        // what the locker view holds.
        previewView.setmPMap(lockerView.getmPMap());
        previewView.setmMaskPMap(lockerView.getmMaskPMap());
        previewView.setmIsPrepare(true);
        previewView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 16 && data != null) {
                    // picture picked, crop it next
                    data.setClass(this, CropGridPictureActivity.class);
                    startActivityForResult(data, 256);
                } else if (requestCode == 256) {
                    // The first successful crop sets pictureAdded, saves it and hides the
                    // placeholders. The views then get click listeners so later taps replace the
                    // picture.
                    if (!pictureAdded) {
                        pictureAdded = true;
                        appPreferences.putBoolean("GRID_PICTURE_ADDED", true);
                        startEditAnimation();

                        lockerView.setOnClickListener(this);
                        previewView.setOnClickListener(this);
                    }

                    // Every crop marks a change so applySettings rebuilds the masks. reloadPicture
                    // must run before refreshPreview so the preview gets the new maps.
                    changed = true;
                    lockerView.reloadPicture();

                    refreshPreview();
                } else if (requestCode == 1) {
                    // Request 1 coming back OK selects style 11 and finishes with needVerify.
                    lockerConfig.unlockStyle = 11;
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
            // All four ids open the gallery: the placeholders before a picture exists, and the two
            // views after.
            case R.id.locker:
            case R.id.preview:
            case R.id.image_add:
            case R.id.image_add_preview:
                LockerUtils.pickImageFromGallery(this);
                break;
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
        // With no picture added, applying does nothing: no dialog, no save, no finish.
        if (pictureAdded) {
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        lockerConfig.unlockStyle = 11;
                        lockerConfig.unlockPasswordStyle = 1;
                        // Keys are spelled as here, for example GRIDSTYLE_SHAPE without an
                        // underscore and GRID_BORDER_ALPH, so any reader must use the same
                        // spelling.
                        appPreferences.putInt("GRID_FONT_COLOR", lockerConfig.gridFontColor);
                        appPreferences.putBoolean("GRID_SHOW_BORDER", lockerConfig.gridShowBorder);
                        appPreferences.putInt("GRIDSTYLE_SHAPE", lockerConfig.gridStyleShape);
                        appPreferences.putInt("GRID_BORDER_ALPH", lockerConfig.gridBorderAlpha);
                        appPreferences.putBoolean("GRID_SHOW_ANIMATION", lockerConfig.gridShowAnimation);
                        appPreferences.putFloat("GRID_PICTURE_SCALE", lockerConfig.gridPictureScale);

                        // regenerate the masks when something changed or none were saved yet
                        File f = new File(LockerUtils.getGpInMaskPath(getApplicationContext(), String.valueOf(0)));
                        if (changed || !f.exists()) {
                            lockerView.saveMasks();
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread through handler. The checks cover the
                                // dialog being set to null or already closed.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                                // If needsUnlockSetup is true, the editor stays open after the
                                // dialog closes.
                                if (!needsUnlockSetup()) {
                                    finishWithResult(true);
                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }).start();
        }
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
        // Each edit callback below is ignored until a picture has been added, so tab changes made
        // before that touch neither lockerConfig nor the views.
        if (pictureAdded) {
            changed = true;
            lockerConfig.gridStyleShape = pos;
            lockerView.setShape(pos);
            refreshPreview();
        }
    }

    @Override
    public void selectShape(int pos) {
        if (pictureAdded) {
            changed = true;
            // pos indexes LockStyleConstants.textColorIds, and the resource is resolved to its
            // color value before it is stored; pos 0 stores the color behind textColorIds[0]. An
            // index outside the array throws, and nothing here catches it.
            int color = LockStyleConstants.textColorIds[pos];
            color = getResources().getColor(color);
            lockerConfig.gridFontColor = color;
            lockerView.setFontColor(color);
            refreshPreview();
        }
    }

    @Override
    public void setShowDigit(boolean visible) {
        if (pictureAdded) {
            changed = true;
            // Stored in lockerConfig and shown by the locker view, then passed to the preview
            // through refreshPreview.
            lockerConfig.gridShowDigit = visible;
            lockerView.setShowDigit(visible);
            refreshPreview();
        }
    }

    @Override
    public void setShowBorder(boolean drawBorder) {
        if (pictureAdded) {
            changed = true;
            lockerConfig.gridShowBorder = drawBorder;
            lockerView.setShowBorder(drawBorder);
            refreshPreview();
        }
    }

    @Override
    public void setBorderAlpha(int alph) {
        if (pictureAdded) {
            changed = true;
            lockerConfig.gridBorderAlpha = alph;
            lockerView.setBorderAlph(alph);
            refreshPreview();
        }
    }

    @Override
    public void setShowAnimation(boolean visible) {
        if (pictureAdded) {
            // Only the flag is stored. Neither view changes and changed stays as it was.
            lockerConfig.gridShowAnimation = visible;
        }
    }

    @Override
    public void setScale(float scale) {
        if (pictureAdded) {
            // Scale goes to both views directly rather than through refreshPreview, and it does
            // not set changed.
            lockerConfig.gridPictureScale = scale;
            lockerView.setScale(scale);
            previewView.setScale(scale);
        }
    }
}
