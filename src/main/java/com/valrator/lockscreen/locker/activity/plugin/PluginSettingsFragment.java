/*
 * Backs a settings screen of lock-screen plugins and options. Each tap on a row or icon opens
 * another activity, flips a switch, or opens a dialog, and every tap ends with one analytics event
 * carrying a fixed label. Switch values live in lockerPreferences: a row tap flips its switch from
 * the stored value, and onCheckedChanged writes the new value back. The app-lock icon first checks
 * usage access, with permissionPending carrying that trip to system settings into onResume. The
 * sound row loads notification ringtone names on a background task, caches them, and offers none,
 * default or a picked ringtone.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midenix.familylibrary.familyview.FamilyActivity;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockFragment;
import com.valrator.lockscreen.locker.activity.lockstyle.LockSlideStyleActivity;
import com.valrator.lockscreen.locker.activity.notification.NotificationActivity;
import com.valrator.lockscreen.locker.activity.password.PasswordSettingActivity;
import com.valrator.lockscreen.locker.activity.plugin.applauncher.AppLauncherTabActivity;
import com.valrator.lockscreen.locker.activity.plugin.timer.TimerActivity;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.TopActivityUtils;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings fragment that handles its own clicks and switch changes. It reads and writes settings
 * through unlockStyleStore and lockerPreferences, which it inherits from BaseLockFragment.
 */
public class PluginSettingsFragment extends BaseLockFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static String pageTag = "PluginFragment";
    private ScrollView scrollView;
    private SwitchButton batteryNotifySwitch;
    private SwitchButton wallpaperUpdateSwitch;
    private TextView ringtoneText;
    private String previousRingtoneSummary;
    private TextView slideModeText;
    private SwitchButton wallpaperBlurSwitch;
    private SwitchButton shockSwitch;
    private int unlockMode;
    private int unlockStyle;
    private int unlockPasswordStyle;
    private String ringtoneSummary;
    private Dialog loadingDialog;
    private String[] ringtoneNames;
    /**
     * Maps each ringtone name to its media id. LockerUtils.loadNotificationRingtones fills it when
     * ringtoneNames is loaded, and the picker reads it to build a preview URI and to pick the id
     * that gets saved.
     */
    private HashMap<String, Integer> ringtoneIdMap = new HashMap<>();
    /**
     * Id saved as SYSTEM_RING_DEFAULT when the picker's OK is pressed. If the chosen name has no
     * entry in ringtoneIdMap, the field keeps whatever value it held before.
     */
    private int ringtoneId;
    /**
     * Row the picker marks as selected. Item clicks set it, and the OK button reads it.
     */
    private int ringtoneIndex;
    /**
     * Set just before the usage access settings screen is launched, so that the next onResume
     * knows the user is returning from it. onResume clears it again.
     */
    private boolean permissionPending;

    public static PluginSettingsFragment newInstance() {
        return new PluginSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlock direction. 0 means slide right, and any other value is shown as slide up.
        unlockMode = unlockStyleStore.getInt("UNLOCK_MODE");
        // The stored summary falls back to the "none" label when nothing has been saved yet. The
        // copy in previousRingtoneSummary is what the picker's Cancel puts back on the label.
        ringtoneSummary = lockerPreferences.getString("SYSTEM_RING_DEFAULT_SUMMARY", getResources().getString(R.string.show_sound_default_summary_none));
        previousRingtoneSummary = ringtoneSummary;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_plugin);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading dialog is built once per view, before initViews runs, because
        // RingtoneLoadTask shows and dismisses this same instance.
        View dialogView = this.inflater.inflate(R.layout.layout_loading_large2, null);
        this.loadingDialog = new Dialog(this.mainActivity, android.R.style.Theme_Translucent_NoTitleBar);
        this.loadingDialog.setContentView(dialogView);

        initViews(view);
    }

    private void initViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scroll_plugin);
        // Adds bottom padding equal to the bottom navigation height, so the last rows can scroll
        // clear of that bar.
        scrollView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.bottom_navigation_height));

        view.findViewById(R.id.img_applock).setOnClickListener(this);
        view.findViewById(R.id.img_notify).setOnClickListener(this);
        view.findViewById(R.id.img_timer).setOnClickListener(this);
        view.findViewById(R.id.img_weather).setOnClickListener(this);
        view.findViewById(R.id.img_family).setOnClickListener(this);
        view.findViewById(R.id.ll_plug_time_or_date).setOnClickListener(this);
        view.findViewById(R.id.ll_plug_text).setOnClickListener(this);
        view.findViewById(R.id.ll_plug_camera).setOnClickListener(this);
        view.findViewById(R.id.ll_plug_app_launch).setOnClickListener(this);
        view.findViewById(R.id.ll_plug_tool).setOnClickListener(this);

        view.findViewById(R.id.ll_plug_slide_mode).setOnClickListener(this);
        slideModeText = (TextView) view.findViewById(R.id.tv_plug_slide_mode);
        updateSlideModeText();

        view.findViewById(R.id.ll_plug_slide).setOnClickListener(this);

        view.findViewById(R.id.ll_plug_wallpaper_blur).setOnClickListener(this);
        wallpaperBlurSwitch = (SwitchButton) view.findViewById(R.id.sbtn_plug_wallpaper_blur);
        // Each switch gets its stored value before its listener is attached. This initial
        // setChecked therefore cannot reach onCheckedChanged and write the value back.
        wallpaperBlurSwitch.setChecked(lockerPreferences.getBoolean("VISUAL_BLUR", true));
        wallpaperBlurSwitch.setOnCheckedChangeListener(this);

        view.findViewById(R.id.ll_plug_shock).setOnClickListener(this);
        shockSwitch = (SwitchButton) view.findViewById(R.id.sbtn_plug_shock);
        shockSwitch.setChecked(lockerPreferences.getBoolean("VIBRATE_FEEDBACK", false));
        shockSwitch.setOnCheckedChangeListener(this);

        view.findViewById(R.id.ll_plug_ring).setOnClickListener(this);
        ringtoneText = (TextView) view.findViewById(R.id.tv_plug_ring);
        ringtoneText.setText(ringtoneSummary);

        view.findViewById(R.id.ll_plug_battery).setOnClickListener(this);
        batteryNotifySwitch = (SwitchButton) view.findViewById(R.id.sbtn_plug_battery);
        batteryNotifySwitch.setChecked(lockerPreferences.getBoolean("BATTERY_NOTIFY", true));
        batteryNotifySwitch.setOnCheckedChangeListener(this);

        view.findViewById(R.id.ll_plug_wallpaper_update).setOnClickListener(this);
        wallpaperUpdateSwitch = (SwitchButton) view.findViewById(R.id.sbtn_plug_wallpaper_update);
        wallpaperUpdateSwitch.setChecked(lockerPreferences.getBoolean("WALLPAPER_NOTIFY", true));
        wallpaperUpdateSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from the usage access settings screen
        if (permissionPending) {
            permissionPending = false;
            if (TopActivityUtils.hasUsagePermission(mainActivity)) {
                unlockStyleStore.putBoolean("APPLOCK_START", true);
                ToastUtils.showToast(mainActivity, R.string.permission_ok);
            } else if (!unlockStyleStore.getBoolean("TOPACTIVITY_PERMISSIONS")) {
                ToastUtils.showToast(mainActivity, R.string.permission_error);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Analytics parameters for this tap. content stays empty for an id that matches no case,
        // and the event is still logged with that empty label.
        Map<String, Object> maps = new HashMap<>();
        String content = "";

        switch (view.getId()) {
            case R.id.ll_plug_time_or_date:
                Intent plugTimeDateIntent = new Intent(mainActivity, LockPluginActivity.class);
                // Rows 0 and 1 share LockPluginActivity. The EXTRA_PLUGIN value tells it which
                // plugin page to show.
                plugTimeDateIntent.putExtra("EXTRA_PLUGIN", 0);
                this.startActivity(plugTimeDateIntent);
                content = "时间与日期";
                break;
            case R.id.ll_plug_text:
                Intent plugTextIntent = new Intent(mainActivity, LockPluginActivity.class);
                plugTextIntent.putExtra("EXTRA_PLUGIN", 1);
                this.startActivity(plugTextIntent);
                content = "文字短语";
                break;
            case R.id.ll_plug_camera:
                this.startActivity(new Intent(this.mainActivity, LockPluginCameraActivity.class));
                content = "相机";
                break;
            case R.id.ll_plug_app_launch:
                this.startActivity(new Intent(this.mainActivity, AppLauncherTabActivity.class));
                content = "应用启动管理";
                break;
            case R.id.ll_plug_tool:
                this.startActivity(new Intent(this.mainActivity, LockPluginToolsActivity.class));
                content = "消息工具";
                break;
            case R.id.ll_plug_battery:
                // The new switch state is chosen from the stored preference, not from the switch
                // itself. Setting the switch is what leads to onCheckedChanged saving the opposite
                // value. The other three switch rows below work the same way.
                if (lockerPreferences.getBoolean("BATTERY_NOTIFY", true)) {
                    batteryNotifySwitch.setChecked(false);
                } else {
                    batteryNotifySwitch.setChecked(true);
                }
                content = "省电提醒";
                break;
            case R.id.ll_plug_wallpaper_update:
                if (lockerPreferences.getBoolean("WALLPAPER_NOTIFY", true)) {
                    wallpaperUpdateSwitch.setChecked(false);
                } else {
                    wallpaperUpdateSwitch.setChecked(true);
                }
                content = "壁纸样式更新";
                break;
            case R.id.img_applock:

                // unlockStyle is refreshed here because showUsageAccessDialog reads it later if
                // the settings screen cannot be opened.
                this.unlockStyle = unlockStyleStore.getInt("UNLOCK_STYLE");
                // The usage access dialog is shown only when access is missing and the device was
                // not already marked as having no such screen. After that, a style for which
                // isNoneStyle is true only gets a toast. Any other style goes on to password
                // verification with verify type 2.
                if (!TopActivityUtils.hasUsagePermission(mainActivity) && !unlockStyleStore.getBoolean("TOPACTIVITY_PERMISSIONS")) {
                    showUsageAccessDialog();
                } else if (LockStyleRouter.isNoneStyle(unlockStyle)) {
                    ToastUtils.showToast(mainActivity, R.string.password_fingerprint_setstyle);
                } else {
                    verifyPasswordOrSetup(2);
                }
                content = "AppLock";
                break;
            case R.id.img_notify:
                this.startActivity(new Intent(mainActivity, NotificationActivity.class));
                content = "通知";
                break;
            case R.id.img_timer:
                this.startActivity(new Intent(mainActivity, TimerActivity.class));
                content = "倒数日";
                break;
            case R.id.img_family:
                FamilyActivity.start(this.getActivity());
                content = "全家福";
                break;
            case R.id.img_weather:
                Intent intent = new Intent(mainActivity, WeatherSettingActivity.class);
                this.startActivity(intent);
                content = "天气";
                break;
            case R.id.ll_plug_slide_mode:
                showUnlockModeDialog();
                content = "滑动方向";
                break;
            case R.id.ll_plug_slide:
                Intent slideIntent = new Intent(mainActivity, LockSlideStyleActivity.class);
                slideIntent.putExtra("EXTRA_SLIDE_SET", 4);
                this.startActivity(slideIntent);
                content = "滑动锁";
                break;
            case R.id.ll_plug_wallpaper_blur:
                if (lockerPreferences.getBoolean("VISUAL_BLUR", true)) {
                    wallpaperBlurSwitch.setChecked(false);
                } else {
                    wallpaperBlurSwitch.setChecked(true);
                }
                content = "壁纸模糊效果";
                break;
            case R.id.ll_plug_shock:
                if (lockerPreferences.getBoolean("VIBRATE_FEEDBACK", false)) {
                    shockSwitch.setChecked(false);
                } else {
                    shockSwitch.setChecked(true);
                }
                content = "按键震动";
                break;
            case R.id.ll_plug_ring:
                RingtoneLoadTask ringtoneLoadTask = new RingtoneLoadTask();
                // The task runs on the shared thread pool. It shows the loading dialog, loads the
                // names only once, and then opens the sound menu.
                ringtoneLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                content = "解锁提示音";
                break;
        }

        // A single analytics event is logged per tap, whichever branch ran, including taps that
        // did no more than flip a switch.
        maps.put("点击入口", content);
        Analytics2.logEvent(getContext(), "更多入口点击", maps);
    }


    /**
     * Every switch change is written straight to lockerPreferences, whether it came from a row tap or
     * the switch itself.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Switch ids that match no case are ignored. The preference keys here are the same ones
        // onClick reads to decide which way a row tap flips.
        switch (button.getId()) {
            case R.id.sbtn_plug_battery:
                lockerPreferences.putBoolean("BATTERY_NOTIFY", checked);
                break;
            case R.id.sbtn_plug_wallpaper_update:
                lockerPreferences.putBoolean("WALLPAPER_NOTIFY", checked);
                break;
            case R.id.sbtn_plug_wallpaper_blur:
                lockerPreferences.putBoolean("VISUAL_BLUR", checked);
                break;
            case R.id.sbtn_plug_shock:
                lockerPreferences.putBoolean("VIBRATE_FEEDBACK", checked);
                break;
        }
    }

    /**
     * Any unlockMode other than 0 shows the slide-up label. For example, 0 shows slide right, and
     * 1 or any other number shows slide up.
     */
    private void updateSlideModeText() {
        if (unlockMode == 0) {
            slideModeText.setText(R.string.slide_right_to_unlock);
        } else {
            slideModeText.setText(R.string.slide_up_to_unlock);
        }
    }

    /**
     * Returns without a dialog when the fragment has no host activity. Item order must match the
     * mode values: index 0 is slide right and index 1 is slide up.
     */
    private void showUnlockModeDialog() {
        if (mainActivity == null) {
            return;
        }
        final String[] items = new String[]{
                getResources().getString(R.string.slide_right_to_unlock),
                getResources().getString(R.string.slide_up_to_unlock)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(R.string.unlock_mode);

        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(mainActivity, items, unlockMode, R.layout.view_single_dialog, false);
        builder.setSingleChoiceItems(adapter, unlockMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field changes as soon as a row is picked. Only the OK button refreshes the
                // label and writes UNLOCK_MODE to the store.
                unlockMode = which;
                adapter.setSelectedIndex(which);
                adapter.notifyDataSetChanged();
            }
        });

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateSlideModeText();
                unlockStyleStore.putInt("UNLOCK_MODE", unlockMode);
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.show();
        // -1 is DialogInterface.BUTTON_POSITIVE. The button exists only after show(), so the color
        // can be set only here.
        alertDialog.getButton(-1).setTextColor(getResources().getColor(R.color.md_dialog_ok_button));
    }

    private void showUsageAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        builder.setTitle(R.string.tip)
                .setMessage(R.string.dialog_message)
                .setPositiveButton(R.string.btn_set_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The flag is set before startActivity, so onResume can pick it up
                            // when the user comes back.
                            permissionPending = true;
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            mainActivity.startActivity(intent);
                        } catch (Exception e) {
                            // No usage access settings screen on this device
                            permissionPending = false;
                            // Marks the device as lacking the usage access screen, so later
                            // app-lock taps skip this dialog. Flow then goes straight on to the
                            // same style check as onClick.
                            unlockStyleStore.putBoolean("TOPACTIVITY_PERMISSIONS", true);
                            if (LockStyleRouter.isNoneStyle(unlockStyle)) {
                                ToastUtils.showToast(mainActivity, R.string.password_fingerprint_setstyle);
                            } else {
                                verifyPasswordOrSetup(2);
                            }
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = builder.show();
        alertDialog.getButton(-1).setTextColor(getResources().getColor(R.color.md_dialog_ok_button));
        // -2 is DialogInterface.BUTTON_NEGATIVE, colored separately from the OK button.
        alertDialog.getButton(-2).setTextColor(getResources().getColor(R.color.md_dialog_cancel_button));
    }

    /**
     * Sends the user to verify an existing password, or to create one when none is stored.
     * verifyType is passed through as the VERIFY_TYPE extra, and app lock uses 2.
     */
    public void verifyPasswordOrSetup(int verifyType) {

        // Both style values are read fresh from the store, so a change made elsewhere since the
        // last call is seen here.
        unlockStyle = unlockStyleStore.getInt("UNLOCK_STYLE");
        unlockPasswordStyle = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");

        // A pattern password is tried first, and only if it both matches the style and is stored.
        // Then a number password is tried the same way. Otherwise the password setup screen opens.
        if (LockStyleRouter.isPatternPasswordStyle(unlockPasswordStyle) && fileStorage.hasPatternPassword()) {
            Intent intent = LockStyleRouter.createPPatternPasswordIntent(getActivity(), unlockStyle);
            // A null intent from the router means nothing is launched at all: neither verification
            // nor setup.
            if (intent != null) {
                intent.putExtra("verify_password", true);
                intent.putExtra("VERIFY_TYPE", verifyType);
                this.startActivity(intent);
            }
        } else if (LockStyleRouter.isNumberPasswordStyle(unlockPasswordStyle) && fileStorage.hasNumberPassword()) {
            Intent intent = LockStyleRouter.createGNumberPasswordIntent(getActivity(), unlockStyle);
            if (intent != null) {
                intent.putExtra("verify_password", true);
                intent.putExtra("VERIFY_TYPE", verifyType);
                this.startActivity(intent);
            }
        } else {
            mainActivity.launchActivity(PasswordSettingActivity.class);
        }
    }

    private void showRingtoneMenu() {
        // The menu layout is inflated without a parent. The dialog is shown before the click
        // handlers are attached, so each handler can close that same dialog.
        View menuView = inflater.inflate(R.layout.view_sound_menu_list, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.mainActivity);
        builder.setView(menuView).create();

        final AlertDialog dialog = builder.show();
        menuView.findViewById(R.id.sound_menu_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                lockerPreferences.putString("SYSTEM_RING_DEFAULT_SUMMARY", getString(R.string.show_sound_default_summary_none));
                // UNLOCK_RING records the sound source as a string: "0" for none here, "1" for the
                // default sound, and "2" for a ringtone chosen in the picker.
                lockerPreferences.putString("UNLOCK_RING", "0");
                // Only previousRingtoneSummary and the label change here. ringtoneSummary, which
                // the picker uses to preselect a row, keeps its old value.
                previousRingtoneSummary = getString(R.string.show_sound_default_summary_none);
                ringtoneText.setText(previousRingtoneSummary);
            }
        });
        menuView.findViewById(R.id.sound_menu_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                lockerPreferences.putString("SYSTEM_RING_DEFAULT_SUMMARY", getString(R.string.show_sound_default_summary_default));
                lockerPreferences.putString("UNLOCK_RING", "1");
                previousRingtoneSummary = getString(R.string.show_sound_default_summary_default);
                ringtoneText.setText(previousRingtoneSummary);
            }
        });
        menuView.findViewById(R.id.sound_menu_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showRingtonePicker(mainActivity);
            }
        });
        // Without a loaded name list, the option that opens the picker is hidden, because
        // showRingtonePicker indexes into ringtoneNames.
        if (ringtoneNames == null) {
            menuView.findViewById(R.id.sound_menu_select).setVisibility(View.GONE);
        }
    }


    private void showRingtonePicker(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_ringtone);

        // Preselect the current ringtone, or the first one if it is not in the list
        int index = 0;
        // Stops at the first name equal to ringtoneSummary. A null entry met before any match
        // returns with no dialog shown. For example, with names A, B, C, a summary of B gives
        // index 1, and a summary of Z runs to 3, which equals the length and so becomes 0.
        for (; index < ringtoneNames.length; index++) {
            if (ringtoneNames[index] == null) {
                return;
            }
            if (TextUtils.equals(ringtoneSummary, ringtoneNames[index])) {
                break;
            }
        }
        this.ringtoneIndex = index == ringtoneNames.length ? 0 : index;
        builder.setSingleChoiceItems(ringtoneNames, this.ringtoneIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ringtoneIndex = which;
                    // Only a name found in ringtoneIdMap updates the ringtoneId field. OK looks
                    // the id up again by ringtoneIndex before saving it.
                    Integer ringtoneId = ringtoneIdMap.get(ringtoneNames[which]);
                    if (ringtoneId != null) {
                        PluginSettingsFragment.this.ringtoneId = ringtoneId;
                        // Plays a preview of the tapped ringtone, using a media content URI built
                        // from its id. Any exception during lookup or playback is swallowed, so a
                        // failed preview leaves the dialog open and the selection still counts.
                        Uri ringtoneUri = Uri.parse("content://media/internal/audio/media/" + ringtoneId);
                        Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                        if (ringtone != null) {
                            ringtone.play();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // Not cancelable, so the dialog closes only through OK or Cancel, and each of those sets
        // the label.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The saved name comes from ringtoneIndex, so it is the last row tapped, or the
                // preselected row if none was tapped.
                ringtoneSummary = ringtoneNames[ringtoneIndex];
                Integer pickedId = ringtoneIdMap.get(ringtoneSummary);
                if (pickedId != null) {
                    ringtoneId = pickedId;
                }
                previousRingtoneSummary = ringtoneSummary;
                ringtoneText.setText(ringtoneSummary);
                // Saves source "2", the id and the name together. previousRingtoneSummary is
                // updated as well, so a later Cancel restores this choice.
                lockerPreferences.putString("UNLOCK_RING", "2");
                lockerPreferences.putInt("SYSTEM_RING_DEFAULT", ringtoneId);
                lockerPreferences.putString("SYSTEM_RING_DEFAULT_SUMMARY", ringtoneSummary);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel puts back the last confirmed label but writes no preferences. The
                // ringtoneIndex and ringtoneId fields keep the values from the preview taps.
                ringtoneText.setText(previousRingtoneSummary);
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.show();
        alertDialog.getButton(-1).setTextColor(getResources().getColor(R.color.md_dialog_ok_button));
        alertDialog.getButton(-2).setTextColor(getResources().getColor(R.color.md_dialog_cancel_button));
    }

    /**
     * Loads ringtone names off the main thread, with the shared loading dialog shown for the whole
     * run. Its results are stored in the fragment fields ringtoneNames and ringtoneIdMap, so later
     * runs skip the query.
     */
    private class RingtoneLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadRingtoneNames(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        protected Void loadRingtoneNames(Void... voids) {
            // The query runs only when there is no list yet or the list is empty. A list that is
            // already filled is reused on every later tap.
            if (ringtoneNames == null || (ringtoneNames != null && ringtoneNames.length <= 0)) {
                queryDefaultRingtoneNames();
            }
            return null;
        }

        protected void onLoadFinished(Void aVoid) {
            // Back on the main thread. The loading dialog is dismissed first, then the menu opens
            // only if the fragment still has a host activity.
            super.onPostExecute(aVoid);
            loadingDialog.dismiss();
            if (mainActivity != null) {
                showRingtoneMenu();
            }
        }

        private void queryDefaultRingtoneNames() {
            // The full notification list is loaded only when the current default notification
            // sound resolves to a ringtone with a non-empty title. Otherwise ringtoneNames stays
            // null and the menu hides its select option.
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mainActivity, RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(mainActivity, uri);
            if (ringtone != null && !TextUtils.isEmpty(ringtone.getTitle(mainActivity))) {
                ringtoneNames = LockerUtils.loadNotificationRingtones(mainActivity, ringtoneIdMap);
            }
        }
    }
}
