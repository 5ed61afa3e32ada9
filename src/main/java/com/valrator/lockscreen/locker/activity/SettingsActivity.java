/*
 * Lets the user turn the lock screen on or off, show or hide its status-bar icon, hide the status
 * bar, and reach system pages for the device lock and MIUI or overlay permissions. Each switch
 * writes its key in AppPrefs and usually restarts the lock screen service so the change takes
 * effect. Tapping a whole row flips its switch, so the change runs through onCheckedChanged.
 * Turning the locker or the icon off first shows a confirmation dialog. Turning the locker off can
 * also require the stored pattern or number password, checked by another screen and handled in
 * onActivityResult.
 */
package com.valrator.lockscreen.locker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.MiuiUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.ztui.PopupDialog;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

public class SettingsActivity extends BaseLockActivity2 implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private SwitchButton activeLockerSwitch;
	private SwitchButton showIconSwitch;
	private SwitchButton hideStatusBarSwitch;
	private RelativeLayout turnOffLockLayout;
	/**
	 * Static, so every instance shares it, and it is replaced on each onCreate.
	 */
	private static AppPrefs preferences;
	private BasedPrefs dataManager;
	private LockerSettings lockerManager;
	private PopupDialog statusBarDialog;
	private PasswordChecker unlockChecker;

	/**
	 * Both styles are read once in onCreate; disableLocker uses them to choose which password
	 * screen verifies the user.
	 */
	private int unlockStyle;
	private int unlockPasswordStyle;
	private LayoutInflater inflater;
	private Dialog loadingDialog;
	private TextView miuiText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		preferences = new AppPrefs(LockerApplication.getInstance());
		dataManager = new BasedPrefs(LockerApplication.getInstance());
		lockerManager = LockerSettings
				.getInstance(getApplicationContext());
		unlockChecker = new PasswordChecker(getApplicationContext());
		// unlockStyleStore is not declared in this class; its key and value are used as given.
		unlockStyle = unlockStyleStore.getInt("UNLOCK_STYLE");
		unlockPasswordStyle = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");
		initViews();
	}

	private void initViews() {
		activeLockerSwitch = (SwitchButton) findViewById(R.id.active_locker);
		showIconSwitch = (SwitchButton) findViewById(R.id.show_icon);
		hideStatusBarSwitch = (SwitchButton) findViewById(R.id.hide_status_bar);
		turnOffLockLayout = (RelativeLayout) findViewById(R.id.turn_off_lock);
		showIconSwitch.setChecked(preferences.getBoolean(
				"STATUS_BAR_NOTIFY", true));
		hideStatusBarSwitch.setChecked(preferences.getBoolean(
				"HIDE_STATUS_BAR",
				false));

		findViewById(R.id.show_icon_layout).setOnClickListener(this);
		findViewById(R.id.active_locker_layout).setOnClickListener(this);
		findViewById(R.id.hide_status_bar_layout).setOnClickListener(this);
		findViewById(R.id.miui_setting).setOnClickListener(this);
		// The MIUI row is hidden unless the device runs MIUI V5, V6 or V7.
		if(!MiuiUtils.isMiuiV5()){
			findViewById(R.id.miui_setting).setVisibility(View.GONE);
		} 
		
		if(MiuiUtils.isMiuiV6()){
			findViewById(R.id.miui_setting).setVisibility(View.VISIBLE);
		}
		if(MiuiUtils.isMiuiV7()){
			findViewById(R.id.miui_setting).setVisibility(View.VISIBLE);
		}
		
		// On Samsung with Android M or later, the same row is reused with different text to send
		// the user to the overlay permission.
		if(CommonUtils.isSamsung() 
				&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
			// Overlay permission not granted yet
			if (!Settings.canDrawOverlays(this)){
				findViewById(R.id.miui_setting).setVisibility(View.VISIBLE);
				miuiText = (TextView) findViewById(R.id.miui_text);
				miuiText.setText(getText(R.string.sanxing_user_setting));
			}
		}
		
		View loadingView = LayoutInflater.from(this).inflate(R.layout.layout_loading_large2, null);
		loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		loadingDialog.setContentView(loadingView);
		// On MIUI V5 the locker row is hidden and its switch gets no listener, so it cannot be
		// toggled here.
		if(MiuiUtils.isMiuiV5()){
			findViewById(R.id.active_locker_layout).setVisibility(View.GONE);
		} else {
			activeLockerSwitch.setChecked(preferences
					.getBoolean("active_locker_preference", false));
			activeLockerSwitch.setOnCheckedChangeListener(this);
		}
		// Notification preview is forced off whenever notification access is not granted, so the
		// stored value never claims a preview it cannot deliver.
		if (!LockerUtils.isNotificationAccessEnabled(this))
			preferences.putBoolean(
					"NOTIFICATION_PREVIEW", false);
		showIconSwitch.setOnCheckedChangeListener(this);
		hideStatusBarSwitch.setOnCheckedChangeListener(this);
		turnOffLockLayout.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.active_locker:
			// Unchecking does not write false yet; the dialog or the password check decides. The
			// service is restarted right away in both branches, before the user answers.
			if (!isChecked) {
				showDisableLockerDialog();
			} else {
				preferences.putBoolean("active_locker_preference", isChecked);
			}
			LockerUtils.restartLockScreenService(LockerApplication
					.getInstance());
			break;
		case R.id.show_icon:
			// As with the locker, hiding the icon is only written after the user confirms in
			// showStatusBarDialog.
			if (isChecked) {
				preferences
						.putBoolean("STATUS_BAR_NOTIFY",
								isChecked);
				LockerUtils.restartLockScreenService(LockerApplication
						.getInstance());
			} else
				showStatusBarDialog(SettingsActivity.this);
			break;
		// This switch only writes its preference and does not restart the service.
		case R.id.hide_status_bar:
			preferences
					.putBoolean("HIDE_STATUS_BAR", isChecked);
			break;
		default:
			break;
		}
	}

	/**
	 * 提示关闭锁屏
	 */
	private void showDisableLockerDialog() {
		View view = inflater.inflate(R.layout.tip_disable_locker_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view).create();
		builder.setCancelable(false);
		// The positive button is labelled cancel: it keeps the locker on and restores the switch,
		// which the pending uncheck had turned off.
		builder.setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				preferences.putBoolean("active_locker_preference", true);
				LockerUtils.restartLockScreenService(SettingsActivity.this);
				activeLockerSwitch.setChecked(true);
				dialog.dismiss();
			}
		});
		// The negative button is labelled disable and passes control to disableLocker, which may
		// ask for the password first.
		builder.setNegativeButton(R.string.disable_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				disableLocker();
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.show();
		// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, so the cancel and
		// disable buttons each get their own colour.
		alertDialog.getButton(-1).setTextColor(
				getResources().getColor(R.color.md_dialog_ok_button));
		alertDialog.getButton(-2).setTextColor(
				getResources()
						.getColor(R.color.tip_disable_locker_description_bg));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.active_locker_layout:
			// The direction comes from the stored preference, not the switch state, using the same
			// defaults as initViews: false for the locker, true for the icon.
			if (preferences.getBoolean("active_locker_preference", false))
				activeLockerSwitch.setChecked(false);
			else
				activeLockerSwitch.setChecked(true);
			break;
		case R.id.show_icon_layout:
			if (preferences.getBoolean(
					"STATUS_BAR_NOTIFY", true))
				showIconSwitch.setChecked(false);
			else
				showIconSwitch.setChecked(true);
			break;
		case R.id.hide_status_bar_layout:
			if (preferences.getBoolean("HIDE_STATUS_BAR",
					false))
				hideStatusBarSwitch.setChecked(false);
			else
				hideStatusBarSwitch.setChecked(true);
			break;
		case R.id.turn_off_lock:
			// On MIUI the developer settings open, then NoticeActivity is stacked on top with a
			// key telling it which guidance to show for skipping the screen lock.
			if (MiuiUtils.isMiuiDevice()) {
				MiuiUtils.openDevelopmentSettings(this);
				Intent skipLockIntent = new Intent(this, NoticeActivity.class);
				skipLockIntent.putExtra(
						"EXTRA_NOTICE_KEY", "SKIP_SCREEN_LOCK");
				startActivity(skipLockIntent);
			} else {
				// Other devices go to the system screen for setting a device password. If no
				// activity handles that action, startActivity throws and the tap does nothing.
				try {
					startActivity(new Intent(
							"android.app.action.SET_NEW_PASSWORD"));
				} catch (Exception e) {
					// Ignore
				}
			}
			break;
		case R.id.miui_setting:
			openMiuiPage(false, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 48 is the one disableLocker uses for password verification.
		case 48:// 验证密码
			// RESULT_OK means the password was confirmed, so the locker is turned off and this
			// screen closes. Any other result, including backing out, turns it back on. The
			// service is restarted either way.
			if (resultCode == RESULT_OK) {
				ToastUtils.showToast(SettingsActivity.this,
						R.string.close_locker);
				preferences.putBoolean("active_locker_preference", false);
				activeLockerSwitch.setChecked(false);
				finish();
			} else {
				preferences.putBoolean("active_locker_preference", true);
				activeLockerSwitch.setChecked(true);
			}
			LockerUtils.restartLockScreenService(LockerApplication
					.getInstance());
			break;
		default:
			break;
		}
	}

	private void showStatusBarDialog(Activity activity) {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.view_show_in_statusbar,
				null);
		// Cancel keeps the icon shown.
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						preferences.putBoolean(
								"STATUS_BAR_NOTIFY", true);
						showIconSwitch.setChecked(true);
						statusBarDialog.dismiss();
					}
				});
		// This button confirms hiding the icon: the preference is written false and the service
		// restarted.
		view.findViewById(R.id.enbale).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showIconSwitch.setChecked(false);
						preferences
								.putBoolean(
										"STATUS_BAR_NOTIFY",
										false);
						LockerUtils.restartLockScreenService(LockerApplication
								.getInstance());
						statusBarDialog.dismiss();
					}
				});
		statusBarDialog = new PopupDialog(this, view, R.style.Theme_Custom_Dialog);
		// Whichever way the dialog closes, the switch is reset from the stored value. Closing it
		// without pressing a button leaves the preference true, so the switch turns back on.
		statusBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (preferences.getBoolean("STATUS_BAR_NOTIFY", true))
					showIconSwitch.setChecked(true);
				else
					showIconSwitch.setChecked(false);
			}
		});
		statusBarDialog.show();
	}

    private void disableLocker() {
        // A pattern style with a stored pattern, or a number style with a stored number, needs
        // verification on the matching screen, with the result returned to onActivityResult under
        // code 48. If the router returns no intent, nothing more happens here.
        if (LockStyleRouter.isPatternPasswordStyle(unlockPasswordStyle)
                && unlockChecker.hasPatternPassword()) {
            Intent intent = LockStyleRouter.createPPatternPasswordIntent(SettingsActivity.this,unlockStyle);
			if(intent == null){
				return;
			}
            intent.putExtra("verify_password", true);
            intent.putExtra("CLOSE_DIYLOCKER", true);
            startActivityForResult(intent,48);
        } else if (LockStyleRouter.isNumberPasswordStyle(unlockPasswordStyle)
                && unlockChecker.hasNumberPassword()) {
            Intent intent = LockStyleRouter.createGNumberPasswordIntent(SettingsActivity.this,unlockStyle);
			if(intent == null){
				return;
			}
            intent.putExtra("verify_password", true);
            intent.putExtra("CLOSE_DIYLOCKER", true);
            startActivityForResult(intent,48);
        } else {
            preferences.putBoolean(
                    "active_locker_preference", false);
            activeLockerSwitch.setChecked(false);
            ToastUtils.showToast(SettingsActivity.this,
                    R.string.close_locker);
        }
    }

}
