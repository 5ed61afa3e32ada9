/*
 * Settings screen for notification preview. Two switches are backed by the AppPrefs keys
 * NOTIFICATION_PREVIEW and WAKE_LOCK, and a row of icons shows apps stored in NotificationDao.
 * onCreate finds the views, then initData builds prefs, the DAO and the scanner, fills the icon
 * row and sets the switches before attaching listeners. onResume checks notification access every
 * time; without it, a non-cancelable dialog either sends the user to system settings or closes the
 * screen. Switch changes are written in onCheckedChanged, and any return under request code 49
 * reloads the icon row.
 */
package com.valrator.lockscreen.locker.activity.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.activity.plugin.notification.NotificationAppScanner;
import com.valrator.lockscreen.locker.activity.plugin.notification.NotificationTabActivity;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.NotificationDao;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.BitmapRecycleImage;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class NotificationActivity extends BaseLockActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String KEY_NOTIFICATION_PREVIEW = "NOTIFICATION_PREVIEW";
	private static final String KEY_WAKE_LOCK = "WAKE_LOCK";
	private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 33;
	private static final int NOTIFICATION_ACTIVITY_REQUEST_CODE = 49;
	private SwitchButton wakeLockSwitch;
	private SwitchButton notificationPreviewSwitch;
	private Intent previewIntent;
	/**
	 * Package set handed to loadIcons. It is rebuilt on each reload and emptied right after the
	 * icons are loaded.
	 */
	private HashSet<String> selectedPackages;
	private NotificationDao notificationStore;
	/**
	 * Filled by loadPackageNamesWithIds in the order the DAO returns them; only the first six feed
	 * the icon row.
	 */
	private List<String> notificationNames = new ArrayList<>();
	private List<Drawable> appIcons =new ArrayList<>();
	/**
	 * Filled together with notificationNames by the DAO; this class never reads its entries
	 * afterwards.
	 */
	private HashMap<String, Long> lastNotificationTimes = new HashMap<>();
	private LinearLayout selectedAppsLayout;
	private TextView selectMessageAppsText;
	private TextView unselectMessageAppsText;
	private NotificationAppScanner notificationHelper;
	/**
	 * Static, so it is shared by all instances; each initData call replaces it with a new
	 * AppPrefs.
	 */
	private static AppPrefs preferences;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_setting);
		initViews();
		// initViews must run first, because initData sets checked states and listeners on the
		// views it finds.
		initData();
	}

	private void initViews() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		notificationPreviewSwitch = (SwitchButton) findViewById(R.id.enable_notification_preview);
		wakeLockSwitch = (SwitchButton) findViewById(R.id.wake_lock);
		selectedAppsLayout = (LinearLayout) findViewById(R.id.select_show_message_apps);
		unselectMessageAppsText = (TextView) findViewById(R.id.unselect_message_apps_text);
		selectMessageAppsText = (TextView) findViewById(R.id.select_message_apps_text);
	}

	private void initData() {
		preferences=new AppPrefs(LockerApplication.getInstance());
		notificationStore = NotificationDao.getInstance(getApplicationContext());
		notificationHelper = NotificationAppScanner.getInstance(LockerApplication.getInstance());
		// The DAO and scanner are assigned just above, and this call needs both to build the icon
		// row.
		saveWallpaperSettings();
		// The initial checked state is applied before the listeners are registered below, so it
		// neither writes prefs nor logs analytics.
		if(preferences.getBoolean(KEY_NOTIFICATION_PREVIEW,false)){
			notificationPreviewSwitch.setChecked(true);
			findViewById(R.id.wake_lock_layout).setVisibility(View.VISIBLE);
		}else {
			notificationPreviewSwitch.setChecked(false);
			findViewById(R.id.wake_lock_layout).setVisibility(View.GONE);
		}
		notificationPreviewSwitch.setOnCheckedChangeListener(this);
		wakeLockSwitch.setOnCheckedChangeListener(this);
		findViewById(R.id.wake_lock_layout).setOnClickListener(this);
		findViewById(R.id.tip_message_application).setOnClickListener(this);
		findViewById(R.id.enable_notification_preview_layout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the system access settings re-checks the
		// permission.
		updateSwitches();
	}

	private void updateSwitches() {
		if (!LockerUtils.isNotificationAccessEnabled(this)) {
			showPermissionDialog();
		} else {
			showStoredSwitches();
		}
	}

	/**
	 * The switches show the stored values; the preview switch's listener shows or hides the wake
	 * row.
	 */
	private void showStoredSwitches() {
		wakeLockSwitch.setChecked(preferences.getBoolean(KEY_WAKE_LOCK,false));
		// The preview switch is set last. If its listener fires, it forces the wake switch to the
		// same state and stores that in WAKE_LOCK, replacing the value set on the line above.
		notificationPreviewSwitch.setChecked(preferences.getBoolean(KEY_NOTIFICATION_PREVIEW,false));
	}

	private void showPermissionDialog() {
		View contentView = inflater.inflate(R.layout.tip_disable_locker_dialog,null);
		final TextView title=(TextView)contentView.findViewById(R.id.tip_title);
		TextView content=(TextView)contentView.findViewById(R.id.tip_content);
		title.setText(getString(R.string.open_message_permissioin));
		content.setText(getString(R.string.ensure_function_normal));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(contentView).create();
		// Back presses cannot dismiss the dialog, so the user must either open settings or leave
		// the screen.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.open,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// After the user returns from settings, onResume runs updateSwitches again
						// and re-checks access.
						LockerUtils.openNotificationAccessSettings(NotificationActivity.this);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// Cancel also finishes the activity, so the screen is not used without
						// notification access.
						NotificationActivity.this.finish();
					}
				});

		AlertDialog mAlertDialog=builder.show();
		// The dialog buttons exist only once the dialog is shown, so their colors are set after
		// show().
		mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.md_dialog_ok_button));
		mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.tip_disable_locker_description_bg));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.enable_notification_preview:
			// Turning preview on shows the wake row and checks the wake switch; turning it off
			// hides the row and unchecks it. Through the wake case below, WAKE_LOCK therefore
			// follows the preview setting.
			if (isChecked) {
				findViewById(R.id.wake_lock_layout).setVisibility(View.VISIBLE);
				preferences.putBoolean(KEY_NOTIFICATION_PREVIEW,true);
				wakeLockSwitch.setChecked(true);
			} else {
				findViewById(R.id.wake_lock_layout).setVisibility(View.GONE);
				preferences.putBoolean(KEY_NOTIFICATION_PREVIEW,false);
				wakeLockSwitch.setChecked(false);
			}
			com.valrator.lockscreen.locker.tracking.Analytics2.logEvent(this,"二次通知开启","通知名称","开启消息通知");
			break;
		case R.id.wake_lock:
			if (isChecked) {
				preferences.putBoolean(KEY_WAKE_LOCK,true);
			} else {
				preferences.putBoolean(KEY_WAKE_LOCK,false);
			}
			com.valrator.lockscreen.locker.tracking.Analytics2.logEvent(this,"二次通知开启","通知名称","自动亮屏");
		// The wake case has no break and falls into default, which only breaks.
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both prefs are set to whether access is now granted: granted stores true and true,
		// denied stores false and false. Then the switches are refreshed from the stored values.
		if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
			boolean notificationAccessEnable =
					LockerUtils.isNotificationAccessEnabled(NotificationActivity.this);
			preferences.putBoolean(KEY_NOTIFICATION_PREVIEW,notificationAccessEnable);
			preferences.putBoolean(KEY_WAKE_LOCK,notificationAccessEnable);
			showStoredSwitches();

			if (notificationAccessEnable) {
				previewIntent = new Intent(this, ShowNotificationActivity.class);
				// Its result comes back under request code 49, which reloads the icon row below.
				startActivityForResult(previewIntent,NOTIFICATION_ACTIVITY_REQUEST_CODE);
			}
		} else if (requestCode == NOTIFICATION_ACTIVITY_REQUEST_CODE) {
			saveWallpaperSettings();
		}
	}

	/**
	 * Reloads stored package names from the DAO, asks the scanner for icons of at most six of
	 * them, and rebuilds the icon row. Example: eight stored names give subList(0, 6), so six
	 * packages are passed to loadIcons.
	 */
	public void saveWallpaperSettings() {
		notificationStore.loadPackageNamesWithIds(notificationNames, lastNotificationTimes);
		// at most six app icons are loaded for the preview row
		if (notificationNames.size() > 5) {
			List<String> packageNames = notificationNames.subList(0, 6);
			selectedPackages = new HashSet<>(packageNames);
			notificationHelper.loadIcons(appIcons, selectedPackages);

		} else {
			selectedPackages = new HashSet<>(notificationNames);
			notificationHelper.loadIcons(appIcons, selectedPackages);
		}
		// The set is emptied once loadIcons has used it; nothing else in this class reads it.
		if (selectedPackages.size() > 0 && selectedPackages != null) {
			selectedPackages.clear();
		}
		updateSelectedApps(appIcons);
	}

	/**
	 * With icons present, it shows the row and the select text; otherwise it shows only the
	 * unselect text. Each drawable then gets a fixed-size slot in the row.
	 */
	private void updateSelectedApps(List<Drawable> iconsAndBadgeCount) {
		if (iconsAndBadgeCount != null && iconsAndBadgeCount.size() > 0) {
			selectedAppsLayout.setVisibility(View.VISIBLE);
			selectMessageAppsText.setVisibility(View.VISIBLE);
			unselectMessageAppsText.setVisibility(View.GONE);
			// Old slots are removed before new ones are added, so repeated reloads do not stack
			// duplicate icons.
			selectedAppsLayout.removeAllViews();
		}else {
			selectMessageAppsText.setVisibility(View.GONE);
			selectedAppsLayout.setVisibility(View.GONE);
			unselectMessageAppsText.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < iconsAndBadgeCount.size(); i++) {
			// Width starts at 0 but is replaced by the dimension value below. getDimension returns
			// pixels as a float, which the int cast truncates.
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			mLayoutParams.width = (int) (getResources().getDimension(R.dimen.item_select_notification_item_width));
			mLayoutParams.height = (int) (getResources().getDimension(R.dimen.item_select_notification_item_height));
			mLayoutParams.rightMargin = (int) (getResources().getDimension
					(R.dimen.item_select_notification_item_marginright));

			// when the row is full, the last slot shows an ellipsis instead of an icon
			if ((i == iconsAndBadgeCount.size() - 1) && (iconsAndBadgeCount.size() > 5)) {
				// Example: with six drawables, slots 0 to 4 show icons and slot 5 shows the
				// ellipsis. With five or fewer, every slot is an icon.
				TextView textView = new TextView(this);
				textView.setText("...");
				textView.setGravity(Gravity.BOTTOM);
                textView.setTextColor(getResources().getColor(R.color.btn_normal_not_ok));
				selectedAppsLayout.addView(textView, mLayoutParams);
			} else {
				BitmapRecycleImage view = new BitmapRecycleImage(this);
				view.setImageDrawable(iconsAndBadgeCount.get(i));
				selectedAppsLayout.addView(view, mLayoutParams);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Row clicks invert the stored value by setting the switch, and onCheckedChanged then
		// writes the pref. Each click also logs an event labelled with the string chosen below,
		// which stays empty for any other id.
		Map<String,Object> map=new HashMap<>();
		String notification="";
		switch(view.getId()){
		case R.id.enable_notification_preview_layout:
			if(preferences.getBoolean(KEY_NOTIFICATION_PREVIEW,false)){
				notificationPreviewSwitch.setChecked(false);
			}else{
				notificationPreviewSwitch.setChecked(true);
			}
			notification="开启消息通知";
			break;
		case R.id.wake_lock_layout:
			if(preferences.getBoolean(KEY_WAKE_LOCK,false)){
				wakeLockSwitch.setChecked(false);
			}else{
				wakeLockSwitch.setChecked(true);
			}
			notification="自动亮屏";
			break;
		case R.id.tip_message_application:
			previewIntent = new Intent(this, NotificationTabActivity.class);
			// Shares the picker's request code, so returning from this screen also reloads the
			// icon row.
			startActivityForResult(previewIntent,NOTIFICATION_ACTIVITY_REQUEST_CODE);
			notification="提示消息的应用";
			break;
		}
		map.put("通知名称",notification);
		Analytics2.logEvent(this,"二次通知开启",map);
	}
}
