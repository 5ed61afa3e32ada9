/*
 * Screen for picking the normal and pressed images of a pattern unlock from the gallery and
 * toggling crop strokes. Tapping either preview or its load button records which state is being
 * replaced and opens the gallery; the picked image goes on to CropShapeActivity with ptnormal.png
 * or ptpressed.png as PATTERN_BITMAP_PATH. onResume rebuilds both previews from their stored paths
 * each time the screen comes to the front. The OK button switches the locker settings to the
 * PATTERN_OUT_APP source and persists it, finishing at once when needsUnlockSetup returns false; a
 * later OK result with request code 1 also finishes.
 */
package com.valrator.lockscreen.locker.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

public class CustomImageActivity extends BaseLockActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private RecyclingImageView normalImage;
	private RecyclingImageView pressedImage;
	private Button loadNormalButton;
	private Button loadPressedButton;
	private Button okButton;
	private SwitchButton cropSwitch;
	/**
	 * From the verify_password extra, false when absent; passed to finishWithResult after an OK
	 * result with request code 1.
	 */
	private boolean verifyPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_image);

		Intent intent = getIntent();
		if (intent != null)
			verifyPassword = intent.getBooleanExtra("verify_password", false);

		appPreferences = new BasedPrefs(LockerApplication.getInstance());
		lockerConfig = LockerSettings.getInstance(LockerApplication.getInstance());

		normalImage = (RecyclingImageView) findViewById(R.id.normal_image);
		pressedImage = (RecyclingImageView) findViewById(R.id.pressed_image);
		normalImage.setOnClickListener(this);
		pressedImage.setOnClickListener(this);

		loadNormalButton = (Button) findViewById(R.id.load_normal_image);
		loadPressedButton = (Button) findViewById(R.id.load_pressed_image);
		loadNormalButton.setOnClickListener(this);
		loadPressedButton.setOnClickListener(this);

		okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);

		findViewById(R.id.show_crop_layout).setOnClickListener(this);
		cropSwitch = (SwitchButton) findViewById(R.id.show_crop);
		cropSwitch.setChecked(lockerConfig.showCropStrokes);
		cropSwitch.setOnCheckedChangeListener(this);

		// The result defaults to cancelled, so leaving without OK or a finished setup reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED, getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on every resume rather than once in onCreate, so a preview follows whatever its
		// path holds when the screen returns.
		normalImage.setBackgroundDrawable(LockerUtils.createPatternDrawable(LockerApplication.getInstance().getResources(), "PATTERN_OUT_APP",
				LockerUtils.getPtNormalPath(LockerApplication.getInstance()), LockerUtils.getPtInNormalPath(LockerApplication.getInstance())));

		pressedImage.setBackgroundDrawable(LockerUtils.createPatternDrawable(LockerApplication.getInstance().getResources(), "PATTERN_OUT_APP",
				LockerUtils.getPtPressedPath(LockerApplication.getInstance()), LockerUtils.getPtInPressedPath(LockerApplication.getInstance())));
	}

	/**
	 * Which state the next gallery pick replaces; read in onActivityResult to choose the file
	 * name.
	 */
	private boolean normalSelected = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.normal_image:
		case R.id.load_normal_image:
			normalSelected = true;
			LockerUtils.pickImageFromGallery(this);
			break;
		case R.id.pressed_image:
		case R.id.load_pressed_image:
			normalSelected = false;
			LockerUtils.pickImageFromGallery(this);
			break;
		case R.id.show_crop_layout:
			// Only flips the switch; the checked-change listener below stores the new value.
			if (lockerConfig.showCropStrokes) {
				cropSwitch.setChecked(false);
			} else {
				cropSwitch.setChecked(true);
			}
			break;
		case R.id.button_ok:
			lockerConfig.lockPatternSource = "PATTERN_OUT_APP";
			lockerConfig.unlockStyle = 1;
			lockerConfig.unlockPasswordStyle = 2;
			appPreferences.putString("LOCK_PATTERN_SOURCE", lockerConfig.lockPatternSource);
			// Finishes with a result only when needsUnlockSetup returns false.
			if (!needsUnlockSetup()) {
				finishWithResult(true);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 16 && data!=null) {
				// The picked-image intent, still carrying its data URI, is redirected to
				// CropShapeActivity with PATTERN_BITMAP_PATH naming the file for the selected
				// state.
				data.setClass(this, CropShapeActivity.class);
				if(normalSelected) data.putExtra("PATTERN_BITMAP_PATH", "ptnormal.png");
				else data.putExtra("PATTERN_BITMAP_PATH", "ptpressed.png");
				startActivity(data);
			} else if (requestCode == 1) {
				// Applies the same source and unlock style as the OK button before finishing.
				lockerConfig.lockPatternSource = "PATTERN_OUT_APP";
				lockerConfig.unlockStyle = 1;
				finishWithResult(verifyPassword);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.show_crop:
			lockerConfig.showCropStrokes = isChecked;
			// Stored under SHOW_CROP_STROKES as well as in lockerConfig.
			appPreferences.putBoolean("SHOW_CROP_STROKES", lockerConfig.showCropStrokes);
			cropSwitch.setChecked(lockerConfig.showCropStrokes);
			break;
		}
	}

}
