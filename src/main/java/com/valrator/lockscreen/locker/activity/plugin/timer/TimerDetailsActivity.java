/*
 * Edits one TimerData received in "PLUGIN_TIMER_DATA", either as a new timer (request type 1) or
 * as an existing one (request type 2). The chosen moment is kept both as dateMillis and as
 * separate year, month, day, hour and minute fields, which seed the date-time dialog. Confirming a
 * past date sets the kind to 1002 and turns notification off, except for birthdays (100001), which
 * stay kind 1001 with notification on. Confirming a future date sets kind 1001, but a couples
 * timer (100201) rejects a future date. Couples timers show two image slots backed by files under
 * the couples prefix directory. A gallery result for a slot is passed on to CropShapeActivity, and
 * onResume reloads both images. Apply requires a confirmed date, copies the form into the
 * TimerData, inserts or updates it, and returns RESULT_OK.
 */
package com.valrator.lockscreen.locker.activity.plugin.timer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerDao;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;
import com.valrator.lockscreen.locker.custom.CropShapeActivity;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.ztui.DateTimePicker;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class TimerDetailsActivity extends BaseLockActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Stays null if the intent has no "PLUGIN_TIMER_DATA" extra. In that case the form setup is
     * skipped, and apply finishes without setting a result.
     */
    private TimerData timerData;
    /**
     * Defaults to 1 (new) when the extra is missing.
     */
    private int requestType;
    private TimerDao database;

    /**
     * The timer's subType. It selects which form rows appear and applies the birthday and couples
     * date rules.
     */
    private int timerCode;
    /**
     * Remains empty except for couples timers. It is saved as the timer's iconPath on apply.
     */
    private String imageDir = "";
    private Toolbar toolbar;

    private EditText titleEdit;
    private RelativeLayout dateRow;
    private TextView dateText;
    private RelativeLayout notifyRow;
    private SwitchButton notifySwitch;
    private RelativeLayout notificationBarRow;
    private SwitchButton notificationBarSwitch;
    private RelativeLayout borderRow;
    private SwitchButton borderSwitch;

    private Calendar calendar;
    private int year;
    private int month;
    private int day;
    private int minute;
    private int hour;
    /**
     * Apply refuses to save until this is true. It is set for existing timers and when the date
     * dialog is confirmed.
     */
    private boolean dateChosen;
    private long dateMillis;

    private RecyclingImageView leftImage;
    private RecyclingImageView rightImage;

    /**
     * Records which image slot the pending gallery pick belongs to, so onActivityResult can name
     * the right crop target.
     */
    private boolean editingLeft = true;
    private boolean notifyEnabled = true;
    private boolean notificationBarEnabled = true;
    private boolean borderEnabled = true;
    /**
     * Copied from the stored timer when editing, and set by the date dialog. It is saved as the
     * timer's type.
     */
    private int timerKind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_timer_details);

        if (android.os.Build.VERSION.SDK_INT < 16) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        } else {
            setTheme(android.R.style.Theme_Holo_Light);
        }
        // The clear icon is tinted with text_color_0 and used as the toolbar's up button.
        Drawable clearIcon = getResources().getDrawable(R.drawable.ic_clear_white_24dp);
        if (clearIcon != null) clearIcon.setColorFilter(getResources().getColor(R.color.text_color_0), PorterDuff.Mode.SRC_ATOP);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0.0F);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(clearIcon);
        }

        Intent inputIntent = getIntent();

        if (inputIntent != null) {
            timerData = (TimerData) inputIntent.getSerializableExtra("PLUGIN_TIMER_DATA");
            requestType = inputIntent.getIntExtra("PLUGIN_TIMER_REQUEST", 1);
        }
        database = new TimerDao(this.getApplicationContext());

        borderEnabled = appPreferences.getBoolean("PLUGIN_TIMER_COUPLES_BORDER", true);

        titleEdit = (EditText) findViewById(R.id.edit_plug_timer_title);
        titleEdit.requestFocus();
        // The title starts read-only and is only made editable for codes 100000, 100001 and
        // 100002. A couples timer therefore keeps the title it was given.
        titleEdit.setEnabled(false);
        dateRow = (RelativeLayout) findViewById(R.id.rl_plug_timer_date);
        dateText = (TextView) findViewById(R.id.tv_plug_timer_date);
        notifyRow = (RelativeLayout) findViewById(R.id.rl_plug_timer_notify);
        notifySwitch = (SwitchButton) findViewById(R.id.sbtn_plug_timer_notify);
        notificationBarRow = (RelativeLayout) findViewById(R.id.rl_plug_timer_notification_bar);
        notificationBarSwitch = (SwitchButton) findViewById(R.id.sbtn_plug_timer_notification_bar);
        borderRow = (RelativeLayout) findViewById(R.id.rl_plug_timer_border);
        borderSwitch = (SwitchButton) findViewById(R.id.sbtn_plug_timer_border);

        if (timerData != null) {
            if (requestType == 1) {
                // A new timer opens the picker at the current time. dateChosen stays false, so the
                // user must still confirm a date.
                dateMillis = System.currentTimeMillis();
                notifyEnabled = true;
                notificationBarEnabled = true;
            } else {
                dateMillis = timerData.time;
                timerKind = timerData.type;

                dateChosen = true;
                dateText.setText(LockerUtils.formatDateWithYear(this, new Date(timerData.time)));
                // A stored past timer (kind 1002) has no notification row.
                if (timerKind == 1002) {
                    notifyRow.setVisibility(View.GONE);
                }
                // Switch states are stored as ints, and only 1 means on.
                notifyEnabled = timerData.notifySwitch == 1 ? true : false;
                notificationBarEnabled = timerData.notificationBarSwitch == 1 ? true : false;
            }
            timerCode = timerData.subType;
            // Fills the split date fields so the dialog opens at this timer's moment.
            fillDateFields(dateMillis);
            // setText puts the cursor at 0, so the title is set before the selection below.
            titleEdit.setText(timerData.title);

            switch (timerCode) {
                case 100000:
                case 100002:
                case 100001:
                    titleEdit.setEnabled(true);
                    titleEdit.setSelection(titleEdit.length());
                    break;
                case 100201:
                    imageDir = LockerUtils.getPluginCouplesPrefix(this);
                    // A new couples timer first writes the placeholder picture to both the left
                    // and right paths, so onResume has a file to show in each slot. Each bitmap is
                    // recycled once it has been saved. When editing, the existing files are kept.
                    if (requestType == 1) {
                        Bitmap leftBitmap = BitmapFactory.decodeResource(LockerApplication.getInstance().getResources(), R.drawable.plug_timer_pitcure_add);
                        if (leftBitmap != null)
                            LockerUtils.saveBitmapWithFormat(LockerUtils.getPtLeftPath(imageDir), leftBitmap, Bitmap.CompressFormat.PNG);
                        if (leftBitmap != null) {
                            leftBitmap.recycle();
                        }
                        Bitmap rightBitmap = BitmapFactory.decodeResource(LockerApplication.getInstance().getResources(), R.drawable.plug_timer_pitcure_add);
                        if (rightBitmap != null)
                            LockerUtils.saveBitmapWithFormat(LockerUtils.getPtRightPath(imageDir), rightBitmap, Bitmap.CompressFormat.PNG);
                        if (rightBitmap != null) {
                            rightBitmap.recycle();
                        }
                    }

                    leftImage = (RecyclingImageView) findViewById(R.id.img_plug_timer_couples_left);
                    rightImage = (RecyclingImageView) findViewById(R.id.img_plug_timer_couples_right);

                    // Couples timers hide the notification row and show the notification-bar row,
                    // the border row and the image area.
                    notifyRow.setVisibility(View.GONE);
                    notificationBarRow.setVisibility(View.VISIBLE);
                    borderRow.setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_plug_timer_couples).setVisibility(View.VISIBLE);
                    leftImage.setOnClickListener(TimerDetailsActivity.this);
                    rightImage.setOnClickListener(TimerDetailsActivity.this);
                    break;
                default:
                    break;
            }

        }

        // The switches are set before their listeners are attached, so this initial state does not
        // pass through onCheckedChanged. In particular, it does not write the border preference
        // back.
        notifySwitch.setChecked(notifyEnabled);
        notificationBarSwitch.setChecked(notificationBarEnabled);

        dateRow.setOnClickListener(this);
        notifyRow.setOnClickListener(this);
        notifySwitch.setOnCheckedChangeListener(this);
        notificationBarRow.setOnClickListener(this);
        notificationBarSwitch.setOnCheckedChangeListener(this);
        borderRow.setOnClickListener(this);
        borderSwitch.setChecked(borderEnabled);
        borderSwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.button_apply).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (leftImage != null) {
            // Both images are reloaded from their files on every resume. This way, whatever is at
            // those paths when the user returns from cropping is what gets shown.
            leftImage.setBackgroundDrawable(LockerUtils.createDrawableFromFile(LockerApplication.getInstance().getResources(), LockerUtils.getPtLeftPath(imageDir)));
        }

        if (rightImage != null) {
            rightImage.setBackgroundDrawable(LockerUtils.createDrawableFromFile(LockerApplication.getInstance().getResources(), LockerUtils.getPtRightPath(imageDir)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_plug_timer_date:
                // Opens the date-time dialog.
                saveWallpaperSettings();
                break;
            case R.id.rl_plug_timer_notify:

                // Tapping a row only flips its switch. The flag itself changes in
                // onCheckedChanged, so the row and the switch stay in step.
                if (notifyEnabled) {
                    notifySwitch.setChecked(false);
                } else {
                    notifySwitch.setChecked(true);
                }
                break;
            case R.id.rl_plug_timer_notification_bar:

                if (notificationBarEnabled) {
                    notificationBarSwitch.setChecked(false);
                } else {
                    notificationBarSwitch.setChecked(true);
                }
                break;
            case R.id.rl_plug_timer_border:
                if (borderEnabled) {
                    borderSwitch.setChecked(false);
                } else {
                    borderSwitch.setChecked(true);
                }
                break;
            case R.id.button_apply:
                if (!dateChosen) {
                    ToastUtils.showToast(TimerDetailsActivity.this, getString(R.string.plugin_timer_choose_time));
                    return;
                }
                // Without a TimerData, the screen just finishes. No RESULT_OK is set, so the list
                // screen does not reload.
                if (timerData != null) {
                    timerData.notifySwitch = notifyEnabled ? 1 : 0;
                    timerData.notificationBarSwitch = notificationBarEnabled ? 1 : 0;
                    timerData.type = timerKind;
                    timerData.subType = timerCode;
                    timerData.title = titleEdit.getText().toString();
                    // Empty for timers that are not couples timers.
                    timerData.iconPath = imageDir;
                    timerData.time = dateMillis;

                    ContentValues values = null;
                    // Request type 2 updates the existing row, including its id. Request type 1
                    // inserts a new one.
                    if (requestType == 2) {
                        values = database.toValuesWithId(timerData);
                        database.update(values);
                    } else if (requestType == 1) {
                        // The row gets its own id on insert (toValues leaves _id out, and the DAO
                        // refuses a negative row id); the list screen uses that id for the alarm.
                        timerData.id = UUID.randomUUID().toString().hashCode();
                        values = database.toValues(timerData);
                        database.insert(values);
                    }
                    // Saving a couples timer restarts the lock screen service, as deleting one
                    // does on the list screen.
                    if (timerData.subType == 100201) {
                        LockerUtils.restartLockScreenService(LockerApplication.getInstance());
                    }
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            case R.id.img_plug_timer_couples_left:
                editingLeft = true;
                LockerUtils.pickImageFromGallery(TimerDetailsActivity.this);
                break;
            case R.id.img_plug_timer_couples_right:
                editingLeft = false;
                LockerUtils.pickImageFromGallery(TimerDetailsActivity.this);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The returned intent, which carries the picked image, is retargeted at
            // CropShapeActivity. It is given the file name for the slot being edited. Because
            // startActivity is used rather than startActivityForResult, onResume is what picks up
            // the new image.
            if (requestCode == 16 && data != null) {
                data.setClass(TimerDetailsActivity.this, CropShapeActivity.class);
                if (editingLeft) {
                    data.putExtra("PLUGIN_TIMER_COUPLES_BITMAP_PATH", "ptleft.png");
                } else {
                    data.putExtra("PLUGIN_TIMER_COUPLES_BITMAP_PATH", "ptright.png");
                }
                startActivity(data);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.sbtn_plug_timer_notify:
                notifyEnabled = isChecked;
                break;
            case R.id.sbtn_plug_timer_notification_bar:
                notificationBarEnabled = isChecked;
                break;
            case R.id.sbtn_plug_timer_border:
                borderEnabled = isChecked;
                // The border choice is written to preferences at once, not on apply, so backing
                // out does not undo it.
                appPreferences.putBoolean("PLUGIN_TIMER_COUPLES_BORDER", isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a dialog whose DateTimePicker starts at the current year, month, day, hour and minute
     * fields.
     */
    private void saveWallpaperSettings() {
        final Dialog customDialog = new Dialog(this, R.style.Theme_Custom_Dialog);
        final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);

        final DateTimePicker dateTimePicker = (DateTimePicker) layout.findViewById(R.id.dateTimePicker);
        dateTimePicker.setDateTime(year, month, day, hour, minute);

        layout.findViewById(R.id.setDateTime).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dateChosen = true;
                dateTimePicker.clearFocus();
                year = dateTimePicker.get(Calendar.YEAR);
                month = dateTimePicker.get(Calendar.MONTH);
                day = dateTimePicker.get(Calendar.DAY_OF_MONTH);
                hour = dateTimePicker.get(Calendar.HOUR_OF_DAY);
                minute = dateTimePicker.get(Calendar.MINUTE);

                long now = System.currentTimeMillis();
                dateMillis = dateTimePicker.getDateTimeMillis();
                // A period of zero or less counts as past. For example, picking one hour ago gives
                // -3,600,000 and takes the first branch.
                long period = dateMillis - now;

                if (period <= 0) {
                    // past
                    if (timerCode == 100001) {
                        notifyEnabled = true;
                        timerKind = 1001;
                    } else {
                        notifyEnabled = false;
                        notifyRow.setVisibility(View.GONE);
                        timerKind = 1002;
                    }

                } else {
                    // A couples date must not be in the future. Returning here skips dismiss, so
                    // the dialog stays open after the tip.
                    if (timerCode == 100201) {
                        ToastUtils.showToast(TimerDetailsActivity.this, R.string.time_input_tip);
                        return;
                    }
                    notifyEnabled = true;
                    timerKind = 1001;
                    notifyRow.setVisibility(View.VISIBLE);

                }

                // This goes through onCheckedChanged, which sets notifyEnabled to the same value
                // it already has.
                notifySwitch.setChecked(notifyEnabled);
                dateText.setText(LockerUtils.formatDateWithYear(TimerDetailsActivity.this, new Date(dateMillis)));
                customDialog.dismiss();
            }
        });

        layout.findViewById(R.id.cancelDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the date fields and dateChosen as they were.
                customDialog.cancel();
            }
        });

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(layout);
        customDialog.show();
    }

    /**
     * Splits a millisecond time into the fields the dialog is seeded with, using the default
     * locale's calendar. The month is Calendar's zero-based value, the same form the dialog's
     * get(Calendar.MONTH) returns.
     */
    private void fillDateFields(long time) {
        calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(time);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }
}
