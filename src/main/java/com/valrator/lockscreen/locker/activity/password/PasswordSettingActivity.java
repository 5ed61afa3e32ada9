/*
 * Shows and edits the lock screen's password options: fingerprint unlock, a backup password,
 * changing the password, a security question, and the delay before a password is required.
 * Depending on the unlock password style, it also shows either a time passcode with a digit count
 * or pattern line visibility. onCreate reads the stored unlock style and password style once and
 * reveals only the rows that fit them. Row clicks only flip the matching switch, and
 * onCheckedChanged writes the values to preferences, so the two paths must stay in step.
 * Sub-screens open for a result, and onActivityResult refreshes the affected rows by request code.
 */
package com.valrator.lockscreen.locker.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.activity.QuestionDialogFragment;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.utils.FingerprintHelper;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import java.util.HashMap;
import java.util.Map;

public class PasswordSettingActivity extends BaseLockActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static, so it is shared by all instances of this activity and replaced each time onCreate
     * runs.
     */
    private static AppPrefs appPrefs;
    private BasedPrefs prefs;
    private LockerSettings lockerSettings;
    /**
     * Read once in onCreate, as is unlockPasswordStyle, so a style change made elsewhere is seen
     * only after the activity is recreated.
     */
    private int unlockStyle;
    private int unlockPasswordStyle;
    /**
     * When this stays false, fingerprintManager, fingerprintSwitch and fingerprintLayout are never
     * assigned; each fingerprint path either checks this flag or is reachable only through
     * listeners attached when it is true.
     */
    private boolean fingerprintSupported = false;

    private RelativeLayout fingerprintLayout;
    private SwitchButton fingerprintSwitch;
    private SwitchButton backupPasswordSwitch;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout questionPasswordLayout;
    private RelativeLayout backupPasswordLayout;
    private RelativeLayout needPasswordLayout;
    private TextView needPasswordTimeText;

    private RelativeLayout timePasscodeLayout;
    private SwitchButton timePasscodeSwitch;
    private RelativeLayout patternLineLayout;
    private SwitchButton patternLineSwitch;
    private RelativeLayout complexPasswordLayout;
    private TextView passwordDigitText;

    private SpassFingerprint fingerprintManager;
    /**
     * Mirrors the PASSWORD_FINGERPRINT preference; onClick reads it to decide which way to flip
     * the switch.
     */
    private boolean fingerprintEnabled;
    /**
     * Runs when the finger registration started from onCheckedChanged ends, and stores whether a
     * finger is now registered, so a cancelled registration saves false even though the switch was
     * turned on.
     */
    private SpassFingerprint.RegisterListener registerListener = new SpassFingerprint.RegisterListener() {

        @Override
        public void onFinished() {
            // If fingerprint use became disabled meanwhile, only a toast is shown and the
            // preference is left as it was.
            if (FingerprintHelper.isFingerprintDisabled(PasswordSettingActivity.this)) {
                ToastUtils.showToast(PasswordSettingActivity.this, R.string.password_fingerprint_closesystem);
            } else {
                if (fingerprintManager.hasRegisteredFinger()) {
                    fingerprintEnabled = true;
                } else {
                    fingerprintEnabled = false;
                }
                prefs.putBoolean("PASSWORD_FINGERPRINT", fingerprintEnabled);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_passwrod);
        setTitle(R.string.password_setting);
        prefs = new BasedPrefs(LockerApplication.getInstance());
        lockerSettings = LockerSettings.getInstance(LockerApplication.getInstance());
        appPrefs = new AppPrefs(LockerApplication.getInstance());
        unlockStyle = unlockStyleStore.getInt("UNLOCK_STYLE");
        unlockPasswordStyle = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");

        // 1.指纹密码设置
        fingerprintSupported = FingerprintHelper.isFingerprintSupported(this);
        // The fingerprint row is made visible and wired only on supported devices.
        if (fingerprintSupported) {
            fingerprintManager = new SpassFingerprint(this);
            fingerprintSwitch = findViewById(R.id.sbtn_password_fingerprint);
            fingerprintLayout = findViewById(R.id.rl_password_fingerprint);
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintLayout.setOnClickListener(this);
            fingerprintSwitch.setOnCheckedChangeListener(this);
        }

        // 2.备忘密码设置
        backupPasswordSwitch = findViewById(R.id.set_backup_password);
        changePasswordLayout = findViewById(R.id.change_password);
        questionPasswordLayout = findViewById(R.id.question_password);
        // The saved state is applied before the listener is attached, so restoring it cannot run
        // onCheckedChanged and reopen ChooseLockBackup.
        backupPasswordSwitch.setChecked(appPrefs.getBoolean("AUTO_START_DIY", false));
        backupPasswordLayout = findViewById(R.id.set_backup_password_layout);
        backupPasswordLayout.setOnClickListener(this);
        backupPasswordSwitch.setOnCheckedChangeListener(this);
        changePasswordLayout.setOnClickListener(this);
        questionPasswordLayout.setOnClickListener(this);

        // 3.需要密码时间设置
        needPasswordLayout = findViewById(R.id.need_password);
        needPasswordLayout.setOnClickListener(this);
        needPasswordTimeText = findViewById(R.id.need_password_time);
        // Fills in the delay text from the stored value at once; onActivityResult repeats this
        // when the delay screen returns successfully.
        saveWallpaperSettings();

        // 4.各种模式下不同的密码设置
        if (LockStyleRouter.isNumberPasswordStyle(unlockPasswordStyle)) {
            // 1.时间密码设置
            timePasscodeLayout = findViewById(R.id.time_passcode_pick);
            timePasscodeLayout.setVisibility(View.VISIBLE);
            timePasscodeLayout.setOnClickListener(this);
            timePasscodeSwitch = findViewById(R.id.time_passcode);
            // As with the backup switch, the state is set before the listener is attached, so
            // restoring it writes nothing back.
            timePasscodeSwitch.setChecked(lockerSettings.timePasscode);
            timePasscodeSwitch.setOnCheckedChangeListener(this);

            // 2.复杂密码设置
            complexPasswordLayout = findViewById(R.id.complex_password);
            complexPasswordLayout.setVisibility(View.VISIBLE);
            complexPasswordLayout.setOnClickListener(this);
            passwordDigitText = findViewById(R.id.password_digit);
            // Must run after timePasscodeLayout and passwordDigitText are found, because it
            // changes both.
            updatePasswordDigit();
        } else if (LockStyleRouter.isPatternPasswordStyle(unlockPasswordStyle)) {
            // 1.显示解锁连线
            patternLineLayout = findViewById(R.id.show_pattern_line);
            patternLineLayout.setVisibility(View.VISIBLE);
            patternLineLayout.setOnClickListener(this);
            patternLineSwitch = findViewById(R.id.pattern_line);
            patternLineSwitch.setChecked(prefs.getBoolean("PATTERN_LINE", true));
            patternLineSwitch.setOnCheckedChangeListener(this);
        } else {
            backupPasswordSwitch.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
            questionPasswordLayout.setVisibility(View.GONE);
            backupPasswordLayout.setVisibility(View.GONE);
            needPasswordLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //1.指纹密码设置
        if (fingerprintSupported && !LockStyleRouter.isNoneStyle(unlockStyle)) {
            try {
                // Checked on every resume because fingerprint availability can change outside this
                // screen; either failure forces the stored flag to false before it is read back
                // below.
                if (FingerprintHelper.isFingerprintDisabled(PasswordSettingActivity.this) || !fingerprintManager.hasRegisteredFinger()) {
                    fingerprintSwitch.setChecked(false);
                    prefs.putBoolean("PASSWORD_FINGERPRINT", false);
                }
                fingerprintEnabled = prefs.getBoolean("PASSWORD_FINGERPRINT", false);
                fingerprintSwitch.setChecked(fingerprintEnabled);
            } catch (UnsupportedOperationException ex) {
                fingerprintLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stays empty for any view id not listed below, and the event is still logged with that
        // empty label.
        String analytics = "";
        switch (v.getId()) {
            case R.id.rl_password_fingerprint:
                // Blocked when fingerprint use is disabled or no unlock style is chosen, and the
                // early return also skips the analytics event; when both hold, the toast reports
                // the missing unlock style.
                if (FingerprintHelper.isFingerprintDisabled(PasswordSettingActivity.this)|| LockStyleRouter.isNoneStyle(unlockStyle)) {
                    fingerprintSwitch.setChecked(false);
                    if (LockStyleRouter.isNoneStyle(unlockStyle)) {
                        ToastUtils.showToast(PasswordSettingActivity.this, R.string.password_fingerprint_setstyle);
                    } else {
                        ToastUtils.showToast(PasswordSettingActivity.this, R.string.password_fingerprint_closesystem);
                    }
                    return;
                } else {
                    // Only flips the switch; saving the value and starting finger registration
                    // happen in onCheckedChanged.
                    if (fingerprintEnabled) {
                        fingerprintSwitch.setChecked(false);
                    } else {
                        fingerprintSwitch.setChecked(true);
                    }
                }
                analytics="指纹解锁";
                break;
            case R.id.set_backup_password_layout:
                // Toggles against the saved flag rather than the switch; turning it on leads to
                // ChooseLockBackup through onCheckedChanged.
                if (appPrefs.getBoolean("AUTO_START_DIY", false)) {
                    backupPasswordSwitch.setChecked(false);
                } else {
                    backupPasswordSwitch.setChecked(true);
                }
                analytics="备忘密码";
                break;
            case R.id.change_password:
                // Can be null, and then nothing opens, but the click is still logged.
                Intent intent = LockStyleRouter.createPasswordIntent(this, unlockStyle);
                if (intent != null) {
                    intent.putExtra("PASSWORD_SET_TITLE", true);
                    startActivity(intent);
                }
                analytics="修改密码";
                break;
            case R.id.question_password:
                QuestionDialogFragment.newInstance(0).show(getSupportFragmentManager(), "dialog");
                analytics="安全问题";
                break;
            case R.id.time_passcode_pick:
                // Toggles against the in-memory lockerSettings.timePasscode, which
                // onCheckedChanged keeps equal to the TIME_PASSCODE preference.
                if (lockerSettings.timePasscode) {
                    timePasscodeSwitch.setChecked(false);
                } else {
                    timePasscodeSwitch.setChecked(true);
                }
                analytics="使用当前时间作为密码";
                break;
            case R.id.show_pattern_line:
                // The default of true matches the one used to initialise the switch in onCreate.
                if (prefs.getBoolean("PATTERN_LINE", true)) {
                    patternLineSwitch.setChecked(false);
                } else {
                    patternLineSwitch.setChecked(true);
                }
                analytics="显示解锁连线";
                break;
            case R.id.complex_password:
                intent = new Intent(this, ComplexPasswordActivity.class);
                // Request code 96 makes onActivityResult re-read the digit count.
                startActivityForResult(intent, 96);
                analytics="复杂密码";
                break;
            case R.id.need_password:
                intent = new Intent(this, DelayLockScreenActivity.class);
                // Request code 80 makes onActivityResult refresh the delay text.
                startActivityForResult(intent, 80);
                analytics="需要密码时间";
                break;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("点击入口", analytics);
        Analytics2.logEvent(this, "密码入口点击", map);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sbtn_password_fingerprint:
                // Repeats the row-click guard because the switch itself can be toggled directly,
                // and forces it back off.
                if (FingerprintHelper.isFingerprintDisabled(PasswordSettingActivity.this)|| LockStyleRouter.isNoneStyle(unlockStyle)) {
                    fingerprintSwitch.setChecked(false);
                    if (LockStyleRouter.isNoneStyle(unlockStyle)) {
                        ToastUtils.showToast(PasswordSettingActivity.this, R.string.password_fingerprint_setstyle);
                    } else {
                        ToastUtils.showToast(PasswordSettingActivity.this, R.string.password_fingerprint_closesystem);
                    }
                } else {
                    if (isChecked) {
                        // With no registered finger, turning on starts registration instead of
                        // saving; registerListener decides the stored value when it finishes.
                        if (!fingerprintManager.hasRegisteredFinger()) {
                            fingerprintManager.registerFinger(this, registerListener);
                        } else {
                            fingerprintEnabled = isChecked;
                            prefs.putBoolean("PASSWORD_FINGERPRINT", isChecked);
                        }
                    } else {
                        // Turning off is saved at once, with no check of registered fingers.
                        fingerprintEnabled = isChecked;
                        prefs.putBoolean("PASSWORD_FINGERPRINT", isChecked);
                    }
                }
                break;
            case R.id.set_backup_password:
                // Turning on saves nothing yet; the flag is written only when ChooseLockBackup
                // returns under request code 34.
                if (isChecked) {
                    Intent setpassword = new Intent(PasswordSettingActivity.this, ChooseLockBackup.class);
                    startActivityForResult(setpassword, 34);
                } else {
                    appPrefs.putBoolean("AUTO_START_DIY", false);
                    backupPasswordSwitch.setChecked(false);
                }
                break;
            case R.id.time_passcode:
                // Both lockerSettings and the stored preference are updated, so the click handler
                // and a later onCreate agree.
                lockerSettings.timePasscode = isChecked;
                prefs.putBoolean("TIME_PASSCODE", isChecked);
                break;
            case R.id.pattern_line:
                prefs.putBoolean("PATTERN_LINE", isChecked);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out, clears the backup password flag
        // and unchecks the switch.
        if (requestCode == 34) {
            if (resultCode == RESULT_OK) {
                appPrefs.putBoolean("AUTO_START_DIY", true);
                backupPasswordSwitch.setChecked(true);
            } else {
                appPrefs.putBoolean("AUTO_START_DIY", false);
                backupPasswordSwitch.setChecked(false);
            }
        }
        // The delay and digit rows are refreshed only on success, so a cancelled sub-screen leaves
        // them showing their earlier values.
        if (resultCode == RESULT_OK) {
            if (requestCode == 80) {
                saveWallpaperSettings();
            }
            if (requestCode == 96) {
                updatePasswordDigit();
            }
        }
    }

    private void saveWallpaperSettings() {
        // A missing value reads as 0 and shows the none summary. A stored value other than 0,
        // 15000, 25000, 35000, 45000 or 60000 leaves the text unchanged; for example, 15000
        // selects fifteen_seconds.
        long delayTime = prefs.getLong("DELAY_PASSWORD_TIME ", 0);
        if (delayTime == 0) {
            needPasswordTimeText.setText(R.string.show_sound_default_summary_none);
        } else if (delayTime == 15000) {
            needPasswordTimeText.setText(R.string.fifteen_seconds);
        } else if (delayTime == 25000) {
            needPasswordTimeText.setText(R.string.twentyfive_seconds);
        } else if (delayTime == 35000) {
            needPasswordTimeText.setText(R.string.thirtyfive_seconds);
        } else if (delayTime == 45000) {
            needPasswordTimeText.setText(R.string.fortyfive_seconds);
        } else if (delayTime == 60000) {
            needPasswordTimeText.setText(R.string.one_minutes);
        }
    }

    private void updatePasswordDigit() {
        // The digit count is copied into lockerSettings, keeping it equal to the stored count.
        int digit = unlockStyleStore.getInt("UNLOCK_PASSWORD_DIGIT");
        lockerSettings.passwordDigit = digit;
        // The time passcode row is hidden for more than four digits, so 6 hides it and 4 shows it.
        // Its switch and the TIME_PASSCODE preference are not changed here.
        if (digit > 4) {
            timePasscodeLayout.setVisibility(View.GONE);
        } else {
            timePasscodeLayout.setVisibility(View.VISIBLE);
        }
        // A count outside 4 to 8 leaves passwordDigitText unchanged.
        switch (digit) {
            case 4:
                passwordDigitText.setText(R.string.four_digit);
                break;
            case 5:
                passwordDigitText.setText(R.string.five_digit);
                break;
            case 6:
                passwordDigitText.setText(R.string.six_digit);
                break;
            case 7:
                passwordDigitText.setText(R.string.seven_digit);
                break;
            case 8:
                passwordDigitText.setText(R.string.eight_digit);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
