/*
 * Collects a numeric passcode either to check it against the saved one or to set a new one, chosen
 * by the verify_password extra. Key presses reach onPictureInput or onDigit from whichever input
 * view showLockStyle makes visible: a picture keypad for styles 3, 5 and 8, or a digit keypad
 * otherwise. In verify mode the keys build inputPassword, and onComplete or onPictureInputFinished
 * checks it. In set mode handleDigitStep runs a two-entry state machine over firstPassword and
 * confirmPassword. refreshDigits mirrors the current entry length on a row of passwordDigit dots
 * built in onCreate, a correct passcode ends in finishVerification, and the positive button saves
 * a confirmed new one.
 */
package com.valrator.lockscreen.locker.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.ztui.LockPictureView;
import com.valrator.lockscreen.locker.ztui.NumberKeyView;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockNumberDemo;

public class LockNumberPasswordActivity extends BaseLockActivity implements View.OnClickListener,
        LockPictureView.PictureListener, LockNumberDemo.OnDigitListener {

    /**
     * 缓存的密码验证工具类
     */
    private PasswordChecker verifier;

    /**
     * 由Intent传递，判定此Activity是开启数字密码还是开启数字密码设置界面
     */
    private boolean verifyPassword;

    /**
     * 由Intent传递，判定密码正确时，是否继续打开下一个验证界面
     */
    private boolean appVerifyPassword;

    /**
     * 是否需要关闭锁屏
     */
    private boolean closeDiyLocker;

    /**
     * 由intent传递，判定是否调用了更改密码功能, 默认是false
     */
    private boolean changePassword;

    /**
     * 密码输入的圆点颜色
     */
    private int passcodeColor;

    /**
     * 存储默认输入状态,用于验证输入的密码是否相同
     */
    private enum PasswordInputState {
        NONE, // 还未输入密码，等待输入
        NeedToInput, // 第一次输入密码
        NeedToConfirm, // 输入的密码已经有N位，准备确认
        Retry, // 两次不相同
        Over, // 输入完成
    }

    /*
     * 是否显示输入密码界面的title
     */
    private boolean showTitle;

    /**
     * 由intent传递的验证类型, 默认是1
     */
    private int verifyType;

    /**
     * 第一次输入密码的内容
     */
    private String firstPassword = "";

    /**
     * 第二次输入密码的内容
     */
    private String confirmPassword = "";

    /**
     * 输入密码步骤的提示文字说明
     */
    private TextView tipText;

    /**
     * 设置输入密码的步骤
     */
    private PasswordInputState state = PasswordInputState.NONE;

    /**
     * 显示已输入位数的圆点容器
     */
    private LinearLayout digitLinear;

    /**
     * 图片锁屏 使用数字输入
     */
    private LockPictureView pictureLocker;

    /**
     * 数字锁屏 使用数字输入
     */
    private LockNumberDemo digitLocker;

    /**
     * 记录当前输入的密码内容
     */
    private String inputPassword = "";

    /**
     * 连续两次输入不同密码 延迟清空输入内容
     */
    private Handler handler = new Handler();

    /**
     * 取消当前输入数字密码
     */
    private View cancelButton;

    /**
     * 确认输入的数字密码
     */
    private View positiveButton;

    /**
     * 密码设定的位数
     */
    private int passwordDigit;

    /**
     * 最近一次按键是否为输入数字，是则对最后一个圆点播放动画
     */
    private boolean keyPressed;

    /**
     * 是否允许时间密码验证
     */
    private boolean timePasscode = true;

    protected void onPrepareLayout() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_digit_password);
        Intent intent = getIntent();
        setupToolbar(true);
        // Sets the digit count for both the dot row and the keypads; in change-password mode it is
        // replaced below by the length held in lockerConfig, which the positive button later
        // writes back to the store.
        passwordDigit = unlockStyleStore.getInt("UNLOCK_PASSWORD_DIGIT");
        if (intent != null) {
            verifyPassword = intent.getBooleanExtra("verify_password", false);
            appVerifyPassword = intent.getBooleanExtra("app_verify_password", false);
            closeDiyLocker = intent.getBooleanExtra("CLOSE_DIYLOCKER", false);
            changePassword = intent.getBooleanExtra("CHANGE_PASSWORD_DIGIT", false);
            showTitle = intent.getBooleanExtra("PASSWORD_SET_TITLE", false);
            // With no extras the screen acts as setup of a new passcode with verify type 1,
            // because every flag defaults to false.
            verifyType = intent.getIntExtra("VERIFY_TYPE", 1);
        }
        if (changePassword) {
            passwordDigit = lockerConfig.passwordDigit;
        }
        verifier = new PasswordChecker(getApplicationContext());
        // When this preference is on, a passcode that fails the stored check is still accepted if
        // LockerUtils.isTimeMatching accepts it.
        timePasscode = appPreferences.getBoolean("TIME_PASSCODE", false);
        // This is only a starting value: every branch of showLockStyle replaces it with the colour
        // of the chosen style before the first refreshDigits call.
        passcodeColor = getApplicationContext().getResources().getColor(R.color.number_passcode);

        digitLinear = (LinearLayout) findViewById(R.id.digit_linear);
        int indexInLinear = 0;
        // Adds one dot view per digit at the front of the row; refreshDigits later casts each of
        // the first passwordDigit children to NumberKeyView, so these must stay at indexes 0 to
        // passwordDigit - 1.
        for (int i = 0; i < passwordDigit; i++) {
            NumberKeyView demoView = new NumberKeyView(this);
            digitLinear.addView(demoView, indexInLinear++);
        }

        // Both input views get the digit count, but only the one that showLockStyle makes visible
        // receives the user's input.
        pictureLocker = (LockPictureView) findViewById(R.id.pdigit_locker);
        pictureLocker.setOnPictureListener(this);
        pictureLocker.setPasswordDigit(passwordDigit);

        digitLocker = (LockNumberDemo) findViewById(R.id.digit_locker);
        digitLocker.setOnDigitListener(this);
        digitLocker.setPasswordDigit(passwordDigit);

        ZTBottomBtns buttons = (ZTBottomBtns) findViewById(R.id.button_linear);
        buttons.setPositiveBtnClickListener(this);
        buttons.setCancelBtnClickListener(this);
        positiveButton = buttons.getPositiviBtn();
        cancelButton = buttons.getCancelBtn();

        tipText = (TextView) findViewById(R.id.number_tip);

        if (verifyPassword) {
            // 当打开数字密码验证时，将2个按钮隐藏
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            // Verify mode follows the style saved under UNLOCK_STYLE, while setup follows the
            // style currently held in lockerConfig.
            int lockStyle = unlockStyleStore.getInt("UNLOCK_STYLE");
            showLockStyle(lockStyle);
        } else {
            if (showTitle) {
                setTitle(R.string.change_password);
            }
            showLockStyle(lockerConfig.unlockStyle);
        }

        // 在打开密码设置界面时
        handleDigitStep(null);
        // handleDigitStep(null) above moves state from NONE to NeedToInput, hides the positive
        // button and sets the tip; the dots then start empty in the colour chosen by
        // showLockStyle.
        refreshDigits(0);
    }

    /**
     * 根据选定锁屏样式类型，显示对应的视图。并获取对应类型的文字颜色
     * 
     * @param lockStyle 锁屏样式ID
     */
    private void showLockStyle(int lockStyle) {
        // Styles 3, 5 and 8 each use the picture keypad with their own font colour and scale
        // preference; every other value falls through to the plain digit keypad.
        if (lockStyle == 3) {
            // 图片密码模式下，根据对应的颜色显示密码点
            passcodeColor = lockerConfig.pictureFontColor;
            pictureLocker.setVisibility(View.VISIBLE);
            pictureLocker.configure(3, 0.8f,
                    appPreferences.getFloat("PICTURE_PICTURE_SCALE", 1.0f), passcodeColor, true);
        } else if (lockStyle == 5) {
            // 图片密码模式下，根据对应的颜色显示密码点
            passcodeColor = lockerConfig.leftPictureFontColor;
            pictureLocker.setVisibility(View.VISIBLE);
            pictureLocker.configure(5, 0.8f,
                    appPreferences.getFloat("LPICTURE_PICTURE_SCALE", 1.0f), passcodeColor, true);
        } else if (lockStyle == 8) {
            // 图片密码模式下，根据对应的颜色显示密码点
            passcodeColor = lockerConfig.circleFontColor;
            pictureLocker.setVisibility(View.VISIBLE);
            pictureLocker.configure(8, 0.8f,
                    appPreferences.getFloat("CIRCLE_PICTURE_SCALE", 1.0f), passcodeColor, true);
        } else {
            passcodeColor = lockerConfig.digitColor;
            digitLocker.setVerify(verifyPassword);
            digitLocker.setMyView(1.0f);
            digitLocker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新数字圆点控制的颜色色值
     * 
     * @param refreshNumber 根据输入内容进行的判定
     */
    private void refreshDigits(final int refreshNumber) {
        // Marks each dot below refreshNumber as filled and clears the rest, so one call serves
        // typing, deleting and resetting; e.g. with 4 digits and refreshNumber 3, dots 0 to 2 are
        // filled and dot 3 is empty.
        for (int i = 0; i < passwordDigit; i++) {
            NumberKeyView demoView = (NumberKeyView) digitLinear.getChildAt(i);
            demoView.setColor(passcodeColor);
            if (i < refreshNumber) {
                demoView.setmHasPut(true);
                // Only the newest filled dot pulses, and only after a digit was added; after a
                // delete keyPressed is false, so no dot animates.
                if (i == refreshNumber - 1 && keyPressed) {
                    demoView.playPulseAnimation();
                }
            } else {
                demoView.setmHasPut(false);
            }
        }
    }

    @Override
    public void onDigit(String key) {
        // In verify mode a key only edits inputPassword and the check waits for onComplete; in set
        // mode the key goes to the state machine instead.
        if (verifyPassword) {
            if (!TextUtils.isEmpty(key)) {
                // 当点击的数字键不为Cancel的时候，即输入密码数字
                if ("Cancel".equals(key)) {
                    keyPressed = false;
                    if (inputPassword.length() > 0) {
                        inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
                    } else {
                        inputPassword = "";
                    }
                } else {
                    keyPressed = true;
                    inputPassword += key;
                }
            }
            refreshDigits(inputPassword.length());
        } else {
            handleDigitStep(key);
        }
    }

    @Override
    public void onComplete() {
        // Checks the entry only when it is exactly passwordDigit long; a shorter entry is left to
        // grow, and a longer one is dropped and the dots cleared without a shake.
        if (inputPassword.length() == passwordDigit) {
            if (!verifier.checkPassword(inputPassword)) {
                // An entry that fails the stored check still passes when time passcodes are on and
                // it matches the time; otherwise it is wiped after 250 ms and the dot row shakes.
                if (!timePasscode || !LockerUtils.isTimeMatching(this, inputPassword)) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            inputPassword = "";
                            refreshDigits(inputPassword.length());
                            animateShake(digitLinear);
                        }
                    }, 250);
                } else {
                    finishVerification();
                }
            } else {
                finishVerification();
            }
        } else if (inputPassword.length() > passwordDigit) {
            inputPassword = "";
            refreshDigits(0);
        }
    }

    /**
     * Runs the setup state machine: each call gets one key, or null to reset the prompt, and acts
     * on state. For a 4-digit passcode, keys 1, 2, 3 and 4 fill firstPassword with "1234" and
     * switch to NeedToConfirm. Four more keys fill confirmPassword; a match moves to Over, while a
     * mismatch clears only the second entry after 250 ms.
     */
    private void handleDigitStep(String key) {
        if (state == PasswordInputState.NONE) {
            // 当前未输入任何密码，等待输入
            if (key == null) {
                // key为null时隐藏确认按钮
                positiveButton.setVisibility(View.GONE);
            } else {
                // A key pressed while still in NONE shows the cancel button but is not recorded as
                // a digit.
                cancelButton.setVisibility(View.VISIBLE);
            }
            // The state advances to NeedToInput only when no first entry is held; the tip depends
            // on whether this screen verifies or sets.
            if (TextUtils.isEmpty(firstPassword)) {
                state = PasswordInputState.NeedToInput;
                if (verifyPassword) {
                    tipText.setText(R.string.type_original_passcode);
                } else {
                    tipText.setText(R.string.type_new_passcode);
                }
            }
        } else if (state == PasswordInputState.NeedToInput) {
            // 第一次输入密码 存在正常输入或删除输入的情况
            if (!TextUtils.isEmpty(key)) {
                if ("Cancel".equals(key)) {
                    // 取消当前的输入数字
                    keyPressed = false;
                    if (firstPassword.length() > 0) {
                        firstPassword = firstPassword.substring(0, firstPassword.length() - 1);
                    } else {
                        firstPassword = "";
                    }
                } else {
                    // 添加新的输入数字
                    keyPressed = true;
                    firstPassword += key;
                }
            }
            refreshDigits(firstPassword.length());
            if (firstPassword.length() == passwordDigit) {
                // 当已输入的密码已经达到预期设定最大值 则切换状态为重复输入
                // 取消按钮隐藏 清空已输入的内容
                cancelButton.setVisibility(View.INVISIBLE);
                state = PasswordInputState.NeedToConfirm;
                tipText.setText(R.string.type_passcode_again);
                // Keeps the dots full for 250 ms so the last digit is seen, then clears them for
                // the second entry; firstPassword itself is kept for the comparison.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshDigits(0);
                    }
                }, 250);
            } else {
                // 当还未达到最大值 则更新输入数字位数
                refreshDigits(firstPassword.length());
            }
        } else if (state == PasswordInputState.NeedToConfirm) {
            // 开始第二次输入 达到密码位数时判定密码输入是否一致
            if (!TextUtils.isEmpty(key)) {
                if ("Cancel".equals(key)) {
                    // 取消当前的输入数字
                    keyPressed = false;
                    if (confirmPassword.length() > 0) {
                        confirmPassword = confirmPassword.substring(0, confirmPassword.length() - 1);
                    } else {
                        confirmPassword = "";
                    }
                } else {
                    keyPressed = true;
                    confirmPassword += key;
                }
            }
            // The comparison starts only at exactly passwordDigit characters; below that length,
            // Cancel just shortens confirmPassword.
            if (confirmPassword.length() == passwordDigit) {
                // 根据点击之后的输入长度判定是否可以开始比对
                if (firstPassword.equals(confirmPassword)) {
                    // 两次输入密码相同，输入完成 显示取消按钮和确认按钮
                    state = PasswordInputState.Over;
                    cancelButton.setVisibility(View.VISIBLE);
                    positiveButton.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.type_passcode_confirmed);
                    refreshDigits(passwordDigit);
                } else {
                    // 两次输入的密码不相同，清空第二次的输入内容
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Clears only the second entry and leaves state at NeedToConfirm, so
                            // the user retypes the confirmation against the same firstPassword.
                            confirmPassword = "";
                            tipText.setText(R.string.draw_pattern_wrong);
                            refreshDigits(0);
                            animateShake(digitLinear);
                        }
                    }, 250);
                }
            } else {
                // Shows cancel again while the second entry is incomplete, undoing the INVISIBLE
                // that was set when the first entry finished.
                cancelButton.setVisibility(View.VISIBLE);
                refreshDigits(confirmPassword.length());
            }
        } else if (state == PasswordInputState.Over) {
            // 已输入完成，重新开始输入
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            // Any key pressed in Over restarts setup from scratch; both entries are wiped and that
            // key is not kept as a digit.
            firstPassword = "";
            confirmPassword = "";
            state = PasswordInputState.NeedToInput;
            tipText.setText(R.string.type_passcode);
            refreshDigits(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.cancel_button:
            // Cancel resets both entries and sets state to NONE; handleDigitStep(null) then moves
            // it straight back to NeedToInput with the initial prompt.
            firstPassword = "";
            confirmPassword = "";
            state = PasswordInputState.NONE;
            refreshDigits(0);
            handleDigitStep(null);
            break;
        case R.id.positive_button:
            // firstPassword matches confirmPassword here, because the positive button is made
            // visible only when the two entries match.
            lockerConfig.numberPassword = this.firstPassword;
            if (!TextUtils.isEmpty(lockerConfig.numberPassword)) {
                verifier.saveNumberPassword(lockerConfig.numberPassword);
            }
            if (changePassword) {
                // In change-password mode the digit count from lockerConfig is stored, so later
                // screens build the same number of dots.
                unlockStyleStore.putInt("UNLOCK_PASSWORD_DIGIT", lockerConfig.passwordDigit);
            }
            if (showTitle) {
                ToastUtils.showToast(this, R.string.password_change_success);
            }
            // The caller receives RESULT_OK along with its own launching intent.
            setResult(RESULT_OK, getIntent());
            finish();
            break;
        }

    }

    @Override
    public void onPictureInput(String key) {
        // Mirrors onDigit for the picture keypad, so both views share inputPassword and the same
        // setup state machine.
        if (verifyPassword) {
            if (!TextUtils.isEmpty(key)) {
                if ("Cancel".equals(key)) {
                    keyPressed = false;
                    if (inputPassword.length() > 0) {
                        inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
                    } else {
                        inputPassword = "";
                    }
                } else {
                    keyPressed = true;
                    inputPassword += key;
                }
            }
            refreshDigits(inputPassword.length());
        } else {
            handleDigitStep(key);
        }
    }

    @Override
    public void onPictureInputFinished(String triggerKey) {
        // Applies the same length rule and the same check as onComplete.
        if (inputPassword.length() == passwordDigit) {
            if (!verifier.checkPassword(inputPassword)) {
                if (!timePasscode || !LockerUtils.isTimeMatching(this, inputPassword)) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            inputPassword = "";
                            refreshDigits(inputPassword.length());
                            animateShake(digitLinear);
                        }
                    }, 250);
                } else {
                    finishVerification();
                }
            } else {
                finishVerification();
            }
        } else if (inputPassword.length() > passwordDigit) {
            inputPassword = "";
            refreshDigits(0);
        }
    }

    /**
     * 密码验证成功之后的操作
     */
    private void finishVerification() {
        // Tests success paths in order: a none-style unlock ends at once, then chaining to the
        // next screen, then closing the locker, and last opening the settings page for verifyType.
        if (LockStyleRouter.isNoneStyle(lockerConfig.unlockStyle)) {
            setResult(RESULT_OK);
            finish();
        } else if (appVerifyPassword) {
            // 打开下一个验证界面，等待返回值后再结束
            Intent intent = LockStyleRouter.createPPatternPasswordIntent(this, lockerConfig.unlockStyle);
            if (intent != null) {
                startActivityForResult(intent, 1);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else if (closeDiyLocker) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            // Finishes without setting a result in this class.
            openSettingsPage(verifyType);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles every request code: RESULT_OK is passed on, and any other result finishes
        // without setting one here.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }

    }

}
