/*
 * Edits the picture-shape circle unlock style, stored as unlock style 8. Three pager tabs call the
 * LockStyleListener methods, and each method writes the choice to lockerConfig, updates
 * lockerView, and copies lockerView's bitmaps into previewView through syncPreview. Choosing a
 * picture stores its name under HIT_NUMBER and opens the gallery; the result is then sent to
 * CropPictureActivity, and the cropped picture is loaded back. applySettings writes every setting
 * to preferences on a background thread and regenerates the mask pictures under a lock on the
 * activity, the same lock onDestroy takes before releasing lockerView. It then posts back to the
 * main thread to close the loading dialog and finish. styleChanged records whether the masks need
 * regenerating.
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
import com.valrator.lockscreen.locker.activity.ShapePickerFragment;
import com.valrator.lockscreen.locker.activity.PictureStyleSettingFragment;
import com.valrator.lockscreen.locker.activity.NumberShapeFragment;
import com.valrator.lockscreen.locker.custom.CropPictureActivity;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockStylePictureShapeView;

import java.io.File;
import java.util.ArrayList;

public class LockCircleStyleActivity extends PictureStyleActivity
		implements LockStylePictureShapeView.LockStyleListener {

	/**
	 * On an OK result with this code, onActivityResult sets unlock style 8 and finishes with
	 * verifyPassword.
	 */
	private static final int REQUEST_CODE_CHANGE_PASSWORD = 1;

	/**
	 * lockerView holds the bitmaps and is the one edited; previewView only displays copies of
	 * them, taken by syncPreview.
	 */
	private LockStylePictureShapeView lockerView;
	private LockStylePictureShapeView previewView;

	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private Handler handler = new Handler();

	private Dialog loadingDialog;
	/**
	 * Set by every edit that changes lockerView's drawing and by picture changes; setScale and
	 * setShowAnimation do not set it.
	 */
	private boolean styleChanged = false;
	private boolean verifyPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_circle_style);
		Intent localIntent = getIntent();
		// Without an intent, verifyPassword stays false.
		if (localIntent != null)
			this.verifyPassword = localIntent
					.getBooleanExtra("verify_password", false);
		setStatusBarTranslucent(true);

		// The order of the fragments must match the order of the tab icons passed to the adapter
		// below.
		fragments.add(NumberShapeFragment
				.newInstance(LockStyleConstants.lockStyleItemIcons));
		fragments.add(ShapePickerFragment.newInstance());
		fragments.add(PictureStyleSettingFragment.newInstance(lockerConfig.circleShowDigit,
				lockerConfig.circleShowBorder, lockerConfig.circleBorderAlpha, 8, false,
				lockerConfig.circlePictureScale, 0));

		this.tabIndicator = ((TabPageIndicator) findViewById(R.id.indicator));
		this.viewPager = ((ViewPager) findViewById(R.id.pager));
		this.pagerAdapter = new TabPagerAdapter(
				getSupportFragmentManager(), fragments, new int[] {
						R.drawable.style_shape_selector,
						R.drawable.style_color_selector,
						R.drawable.style_setting_selector });
		this.viewPager.setAdapter(pagerAdapter);
		this.tabIndicator.setViewPager(viewPager, 2);
		startEditAnimation();
		View layoutView = LayoutInflater.from(this)
				.inflate(R.layout.layout_loading_large, null);
		this.loadingDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		loadingDialog.setContentView(layoutView);
		// The caller gets its own intent back, marked cancelled, unless a later finishWithResult
		// replaces this.
		setResult(RESULT_CANCELED, getIntent());
	}

	private void startEditAnimation() {
		this.lockerView = ((LockStylePictureShapeView) findViewById(R.id.locker));
		this.previewView = ((LockStylePictureShapeView) findViewById(R.id.preview));
		initPictureViews();
	}

	private void initPictureViews() {
		// Any Exception or OutOfMemoryError during setup is swallowed, leaving the views only
		// partly set up with no message.
		try {
			// lockerView
			lockerView.setupLocker(
					8,
					0.6f,
					lockerConfig.circleStyleShape,
					lockerConfig.circleShowDigit,
					lockerConfig.circleShowBorder,
					lockerConfig.circleFontColor,
					lockerConfig.circleBorderAlpha,
					lockerConfig.circlePictureScale
			);
			lockerView.setOnLDigitListener(this);

			// previewView
			previewView.setupPreview(
					8,
					0.8f,
					lockerConfig.circleStyleShape,
					lockerConfig.circleShowDigit,
					lockerConfig.circleShowBorder,
					lockerConfig.circleFontColor,
					lockerConfig.circleBorderAlpha,
					lockerConfig.circlePictureScale
			);

			// The preview takes lockerView's bitmaps instead of loading its own, so it is synced
			// only after lockerView is set up.
			syncPreview();
			previewView.setOnLDigitListener(this);
		} catch (Exception | OutOfMemoryError e) {

		}
	}

	/**
	 * Copies the bitmap references, marks the preview ready and redraws it; it is needed after
	 * every change to lockerView's drawing, or the preview shows the old look.
	 */
	private void syncPreview() {
		previewView.setmPMap(lockerView.getmPMap());
		previewView.setmMaskPMap(lockerView.getmMaskPMap());
		previewView.setmIsPrepare(true);
		previewView.invalidate();
	}

	@Override
	protected void onActivityResult(int requestId, int result, Intent data) {
		super.onActivityResult(requestId, result, data);
		// Any result other than RESULT_OK is ignored.
		if (result == RESULT_OK) {
			try {
				// Sends the picked image to the crop screen, with the output name built from
				// HIT_NUMBER; for example "3" gives "cnin_3.jpg". The crop screen answers with
				// request code 0x100.
				if ((requestId == 16) && (data != null)) {
					data.setClass(this, CropPictureActivity.class);
					data.putExtra("UNLOCK_STYLE", 8);
					data.putExtra("UNLOCK_BITMAP_PATH",
							"cnin_" + appPreferences.getString("HIT_NUMBER", "0") + ".jpg");
					this.startActivityForResult(data, 0x100);
				} else if (requestId == 0x100) {
					this.styleChanged = true;
					lockerView.loadPicture(appPreferences.getString("HIT_NUMBER", "0"));
					syncPreview();
				} else if (requestId == REQUEST_CODE_CHANGE_PASSWORD) {
                    lockerConfig.unlockStyle = 8;
                    finishWithResult(verifyPassword);
                }
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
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

		// Shown on the main thread before the background work starts, and dismissed through the
		// handler once the work ends.
		this.loadingDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					lockerConfig.unlockStyle = 8;
					lockerConfig.unlockPasswordStyle = 1;

					appPreferences.putInt("CIRCLE_FONT_COLOR", lockerConfig.circleFontColor);
					appPreferences.putBoolean("CIRCLE_SHOW_DIGIT", lockerConfig.circleShowDigit);
					appPreferences.putBoolean("CIRCLE_SHOW_BORDER", lockerConfig.circleShowBorder);
					appPreferences.putInt("CIRCLE_STYLE_SHAPE", lockerConfig.circleStyleShape);
					appPreferences.putInt("CIRCLE_BORDER_ALPH", lockerConfig.circleBorderAlpha);
					appPreferences.putBoolean("CIRCLE_SHOW_ANIMATION", lockerConfig.circleShowAnimation);
					appPreferences.putFloat("CIRCLE_PICTURE_SCALE", lockerConfig.circlePictureScale);
					// Whether this file exists tells the code whether any mask pictures have been
					// saved yet.
					File maskFile = new File(LockerUtils.getDataPath(getApplicationContext(),
							"cnin_mask_1.jpg"));

					// Regenerate the mask pictures when the style changed or none exist yet
					synchronized (LockCircleStyleActivity.this) {
						// Locking on the activity matches onDestroy, so lockerView cannot be
						// released and set to null while masks are being saved.
						if (LockCircleStyleActivity.this.lockerView == null) {
							// The view was already released in onDestroy
						} else if (LockCircleStyleActivity.this.styleChanged == true) {
							LockCircleStyleActivity.this.lockerView.saveMaskPictures();
						} else if (!maskFile.exists()) {
							LockCircleStyleActivity.this.lockerView.saveMaskPictures();
						}
					}

					// UI work goes back to the main thread; the activity finishes with success
					// only when needsUnlockSetup() returns false, and otherwise stays open.
					LockCircleStyleActivity.this.handler.post(new Runnable() {
						public void run() {
							if (LockCircleStyleActivity.this.loadingDialog != null) {
								LockCircleStyleActivity.this.loadingDialog.dismiss();
							}
							if (! needsUnlockSetup()) {
								finishWithResult(true);
							}
						}
					});

				} catch (Exception e) {
					// On failure the loading dialog is closed and the activity stays open without
					// an error message.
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
		// This is the same lock the saving thread holds, so release waits for any mask save in
		// progress.
		synchronized (this) {
			if (lockerView != null) {
				lockerView.release();
				lockerView = null;
			}
		}

		if (previewView != null) {
			previewView.release();
			previewView = null;
		}

		// The dialog is dismissed and cleared only while it is showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
			loadingDialog = null;
		}

	}

	@Override
	public void onShapeChanged(int shape) {
		this.styleChanged = true;
		lockerConfig.circleStyleShape = shape;
		lockerView.setShape(shape);
		syncPreview();
	}

	@Override
	public void selectShape(int position) {
		this.styleChanged = true;
		int backColor = this.getResources().getColor(
				LockStyleConstants.textColorIds[position]);
		lockerConfig.circleFontColor = backColor;
		lockerView.setFontColor(backColor);
		syncPreview();
	}

	@Override
	public void setShowDigit(boolean show) {
		this.styleChanged = true;
		lockerConfig.circleShowDigit = show;
		lockerView.setShowDigit(show);
		syncPreview();
	}

	@Override
	public void setShowBorder(boolean show) {
		this.styleChanged = true;
		lockerConfig.circleShowBorder = show;
		lockerView.setShowBorder(show);
		syncPreview();
	}

	@Override
	public void setShowAnimation(boolean show) {
		// Only stored; nothing is redrawn and styleChanged is left alone.
		lockerConfig.circleShowAnimation = show;
	}

	@Override
	public void setBorderAlpha(int progress) {
		this.styleChanged = true;
		lockerConfig.circleBorderAlpha = progress;
		lockerView.setBorderAlph(progress);
		syncPreview();
	}

	@Override
	public void setScale(float scale) {
		lockerConfig.circlePictureScale = scale;
		// Both views are scaled directly instead of through syncPreview, and styleChanged is not
		// set.
		previewView.setScale(scale);
		lockerView.setScale(scale);
	}

	@Override
	public void savePicture(String name) {
		// An empty name does nothing; otherwise both pictures are cleared, the name is stored, and
		// the gallery result comes back through onActivityResult with code 16.
		if (!TextUtils.isEmpty(name)) {
		this.styleChanged = true;
		lockerView.resetPicture();
		previewView.resetPicture();
		appPreferences.putString("HIT_NUMBER", name);
		LockerUtils.pickImageFromGallery(this);
	}
	}
}
