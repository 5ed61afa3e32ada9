/*
 * Lets the user set a numeric password by entering it twice on a picture grid, or, in verify mode,
 * checks an entered password and routes onward. Grid keys arrive through onPicture. In setup mode
 * they feed the handleDigitInput state machine, which fills password and then confirmPassword. In
 * verify mode they collect in inputBuffer until onPictureConfirm checks it. updateDigitViews
 * redraws one NumberKeyView per digit from whichever string is current, and onCreate must build
 * the digit boxes and buttons before its closing handleDigitInput(-1) moves the machine from NONE
 * to NeedToInput.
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
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.ztui.LockGridPictureView;
import com.valrator.lockscreen.locker.ztui.NumberKeyView;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;

/**
 * 数字 图片切换模式
 */
public class LockGPicturePasswordActivity extends BaseLockActivity implements View.OnClickListener, LockGridPictureView.OnPictureListener {

    private LockGridPictureView gridView;
    private TextView tipView;
    private LinearLayout digitContainer;
    private View positiveButton;
    private View cancelButton;

    /**
     * Set from the verify_password extra; it hides both buttons and sends keys to inputBuffer
     * instead of the state machine.
     */
    private boolean verifyPassword;
    private boolean appVerifyPassword;
    private boolean closeDiyLocker;
    private boolean passwordSetTitle;
    /**
     * Passed to openSettingsPage after a successful verify; it is 1 when the extra is absent.
     */
    private int verifyType;

    /**
     * Read from settings in onCreate. It is replaced by lockerConfig.passwordDigit when
     * CHANGE_PASSWORD_DIGIT is set, and written back to settings only from the positive button.
     */
    private int passwordDigit;// 密码数字的位数

    private int pictureColor;

    private PasswordChecker passwordStore;

    /**
     * First setup entry; it is the only string saved, and only once confirmPassword matches it.
     */
    private String password = "";
    /**
     * Second setup entry; a mismatch clears only this string, so password survives for another
     * try.
     */
    private String confirmPassword = "";
    private Handler handler = new Handler();

    private boolean hasDigitInput;// 是否有数字键盘的输入,决定是否有输入动画。

    private enum PictureInputState {
        NONE,// 当前没有任何输入
        NeedToInput,// 第一次输入
        NeedToConfirm,// 第二次输入
        Retry,
        Over,// 两次输入一致
    }

    private PictureInputState inputState = PictureInputState.NONE;
    /**
     * Verify-mode entry, kept apart from the setup strings; onPictureConfirm clears it after a
     * wrong or overlong entry.
     */
    private String inputBuffer = "";
    private boolean changePasswordDigit;// 是否修改密码位数
    /**
     * Overwritten in onCreate from TIME_PASSCODE, which defaults to false; when true,
     * onPictureConfirm also accepts an entry that LockerUtils.isTimeMatching approves.
     */
    private boolean timePasscode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_g_picture_password);
        Intent intent = getIntent();

        setupToolbar(true);

        // Read before the extras, so a CHANGE_PASSWORD_DIGIT launch can replace it below before
        // any box is built.
        passwordDigit = unlockStyleStore.getInt("UNLOCK_PASSWORD_DIGIT");

        if (intent != null) {
            verifyPassword = intent.getBooleanExtra("verify_password", false);
            appVerifyPassword = intent.getBooleanExtra("app_verify_password", false);
            closeDiyLocker = intent.getBooleanExtra("CLOSE_DIYLOCKER", false);
            changePasswordDigit = intent.getBooleanExtra("CHANGE_PASSWORD_DIGIT", false);
            passwordSetTitle = intent.getBooleanExtra("PASSWORD_SET_TITLE", false);
            verifyType = intent.getIntExtra("VERIFY_TYPE", 1);
        }

        if (changePasswordDigit) {
            passwordDigit = lockerConfig.passwordDigit;
        }

        passwordStore = new PasswordChecker(getApplicationContext());
        timePasscode = appPreferences.getBoolean("TIME_PASSCODE", false);

        pictureColor = getApplicationContext().getResources().getColor(R.color.number_passcode);

        digitContainer = (LinearLayout) findViewById(R.id.digit_linear);

        // Builds one box per password digit, so box i shows digit i; a count of 4 gives four
        // boxes. updateDigitViews reads exactly passwordDigit children and relies on this count.
        int id = 0;
        for (int i = 0; i < passwordDigit; i++) {
            NumberKeyView keyView = new NumberKeyView(this);
            digitContainer.addView(keyView, id++);
        }

        gridView = (LockGridPictureView) findViewById(R.id.grid_locker);
        gridView.setOnPictureListener(this);
        gridView.setPasswordDigit(passwordDigit);

        ZTBottomBtns buttons = (ZTBottomBtns) findViewById(R.id.button_linear);
        buttons.setPositiveBtnClickListener(this);
        buttons.setCancelBtnClickListener(this);

        positiveButton = buttons.getPositiviBtn();
        cancelButton = buttons.getCancelBtn();

        tipView = (TextView) findViewById(R.id.number_tip);

        // In verify mode both buttons stay hidden, and success is decided in onPictureConfirm.
        if (verifyPassword) {
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            if (passwordSetTitle) {
                setTitle(R.string.change_password);
            }
        }

        // Replaces the resource color read above, so the boxes and the grid both use
        // lockerConfig.gridFontColor.
        pictureColor = lockerConfig.gridFontColor;
        gridView.setGridLayout(1f, appPreferences.getFloat("GRID_PICTURE_SCALE", 1.0f),
                pictureColor, true);

        // With state NONE and key -1, this hides the positive button and, because password is
        // still empty, enters NeedToInput with the matching tip.
        handleDigitInput(-1);
        updateDigitViews(0);
    }

    protected void initExtras() {
    }

    /**
     * Marks the first digits boxes as filled and the rest empty, pulsing only the newest filled
     * box when the last key added a digit. Example: passwordDigit 4 and digits 2 fill boxes 0 and
     * 1, pulse box 1 if hasDigitInput is set, and empty boxes 2 and 3.
     */
    private void updateDigitViews(int digits) {
        /*
         * 同步更新密码框的颜色和动画
         */

        for (int i = 0; i < passwordDigit; ++i) {
            NumberKeyView view = (NumberKeyView) digitContainer.getChildAt(i);
            view.setColor(pictureColor);

            if (i < digits) {
                if (i == digits - 1) {
                    if (hasDigitInput) {// 动画效果
                        view.playPulseAnimation();
                    }
                }
                view.setmHasPut(true);
            } else {
                view.setmHasPut(false);
            }
        }
    }

    /**
     * Key -1 means no key and only refreshes the current state; 12 and 10 edit the entry, and any
     * other value is appended as a digit. Backspace clears hasDigitInput so the redrawn boxes do
     * not pulse.
     */
    private void handleDigitInput(int digit) {
        /*
         * 状态机: 第一次输入, 第二次确认输入, 完成
         */

        if (inputState == PictureInputState.NONE) {
            // In NONE a real key is not recorded; it only shows cancel before the state moves on.
            if (digit == -1) {
                positiveButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(password)) {
                inputState = PictureInputState.NeedToInput;
                if (verifyPassword) {
                    tipView.setText(R.string.type_original_passcode);
                } else {
                    tipView.setText(R.string.type_new_passcode);
                }
            }
        } else if (inputState == PictureInputState.NeedToInput) {
            // 首次输入
            if (digit != -1) {
                if (digit == 12) {// 退格
                    hasDigitInput = false;
                    if (password.length() > 0) {
                        password = password.substring(0, password.length() - 1);
                    } else {
                        password = "";
                    }
                } else if (digit == 10) {// 清除
                    password = "";
                } else {
                    hasDigitInput = true;
                    password = password + digit;
                }
            }

            updateDigitViews(password.length());

            // A full-length entry ends the first pass: with 4 digits, keys 1, 2, 3, 4 give
            // password 1234 and move the state to NeedToConfirm.
            if (password.length() == passwordDigit) {
                // 隐藏 取消按钮,进入 第二次输入
                cancelButton.setVisibility(View.INVISIBLE);
                inputState = PictureInputState.NeedToConfirm;
                tipView.setText(R.string.type_passcode_again);
                // The 250 ms delay keeps the last filled box visible briefly before the boxes
                // clear for the second entry.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        updateDigitViews(0);
                    }
                }, 250);
            } else {
                updateDigitViews(password.length());
            }
        } else if (inputState == PictureInputState.NeedToConfirm) {
            if (digit != -1) {
                if (digit == 12) {// 退格
                    hasDigitInput = false;
                    if (confirmPassword.length() > 0) {
                        confirmPassword = confirmPassword.substring(0, confirmPassword.length() - 1);
                    } else {
                        confirmPassword = "";
                    }
                } else if (digit == 10) {// 清除
                    confirmPassword = "";
                } else {
                    hasDigitInput = true;
                    confirmPassword = confirmPassword + digit;
                }
            }
            // 第二次输入
            if (confirmPassword.length() == passwordDigit) {
                // On a mismatch the state stays NeedToConfirm and password is kept, so only the
                // second entry must be typed again.
                if (password.equals(confirmPassword)) {
                    // 两次输入一致, 视为设置密码成功
                    inputState = PictureInputState.Over;
                    cancelButton.setVisibility(View.VISIBLE);
                    positiveButton.setVisibility(View.VISIBLE);
                    tipView.setText(R.string.type_passcode_confirmed);
                    updateDigitViews(passwordDigit);
                } else {// 两次密码不同
                    // After 250 ms the confirmation is cleared and the row shakes, so the full row
                    // shows briefly first.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            confirmPassword = "";
                            tipView.setText(R.string.draw_pattern_wrong);
                            updateDigitViews(0);

                            animateShake(digitContainer);
                        }
                    }, 250);
                }
            } else {// 数字小于密码位数
                cancelButton.setVisibility(View.VISIBLE);
                updateDigitViews(confirmPassword.length());
            }
        } else if (inputState == PictureInputState.Over) {
            // 完成后再次输入, 重新开始
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            // The key that arrived in Over restarts entry but is not itself recorded.
            password = "";
            confirmPassword = "";
            inputState = PictureInputState.NeedToInput;
            tipView.setText(R.string.type_passcode);
            updateDigitViews(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:// 按钮组中 点击取消按钮
                // Resets to NONE and replays key -1, so the machine re-enters NeedToInput with the
                // opening tip and a hidden positive button.
                password = "";
                confirmPassword = "";
                inputState = PictureInputState.NONE;
                updateDigitViews(0);
                handleDigitInput(-1);
                break;
            case R.id.positive_button:// 按钮组中 点击确定按钮
                // The positive button is visible only in Over, so password holds an entry that
                // matched its confirmation; an empty one is not saved.
                lockerConfig.numberPassword = password;
                if (!TextUtils.isEmpty(lockerConfig.numberPassword)) {
                    passwordStore.saveNumberPassword(lockerConfig.numberPassword);
                }
                // The new digit count is written to settings only together with the password, so
                // leaving without confirming keeps the old count.
                if (changePasswordDigit) {
                    unlockStyleStore.putInt("UNLOCK_PASSWORD_DIGIT", lockerConfig.passwordDigit);
                }
                if (passwordSetTitle) {
                    ToastUtils.showToast(this, R.string.password_change_success);
                }

                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }
    }

    @Override
    public void onPicture(int digit) {
        // Verify mode only collects digits here; the check itself runs in onPictureConfirm.
        if (verifyPassword) {
            // 验证模式下记录输入的数字
            if (digit != -1) {
                if (digit == 12) {// 退格
                    hasDigitInput = false;
                    if (inputBuffer.length() > 0) {
                        inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
                    } else {
                        inputBuffer = "";
                    }
                } else if (digit == 10) {// 清除
                    inputBuffer = "";
                } else {
                    hasDigitInput = true;
                    inputBuffer = inputBuffer + digit;
                }
            }

            // There is no length limit here: extra keys grow inputBuffer past passwordDigit, and
            // onPictureConfirm then discards it.
            updateDigitViews(inputBuffer.length());
        } else {
            handleDigitInput(digit);
        }
    }

    /**
     * The digit argument is not read; the check uses inputBuffer. A shorter entry is left alone so
     * typing can continue.
     */
    @Override
    public void onPictureConfirm(int digit) {
        // 位数足够时验证密码, 失败则清空输入并震动
        if (inputBuffer.length() == passwordDigit) {
            // Success is either a match with the saved password or, with TIME_PASSCODE on, a time
            // match.
            if (passwordStore.checkPassword(inputBuffer) || (timePasscode && LockerUtils.isTimeMatching(this, inputBuffer))) {
                onPasswordVerified();
            } else {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        inputBuffer = "";
                        updateDigitViews(inputBuffer.length());
                        animateShake(digitContainer);
                    }
                }, 250);
            }
        } else if (inputBuffer.length() > passwordDigit) {
            // An overlong entry is cleared at once, without the delay or shake used for a wrong
            // one.
            inputBuffer = "";
            updateDigitViews(0);
        }
    }

    /**
     * Routes after a correct entry. With no lock style the screen just returns OK. App
     * verification opens the next screen for the lock style under request 1, and returns OK
     * when the router gives none. CLOSE_DIYLOCKER returns OK with the
     * launching intent. Otherwise openSettingsPage opens the screen for VERIFY_TYPE.
     */
    private void onPasswordVerified() {
        if (LockStyleRouter.isNoneStyle(lockerConfig.unlockStyle)) {
            setResult(RESULT_OK);
            finish();
        } else {
            if (appVerifyPassword) {
                Intent createIntent = LockStyleRouter.createPPatternPasswordIntent(this, lockerConfig.unlockStyle);
                if (createIntent != null) {
                    startActivityForResult(createIntent, 1);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (closeDiyLocker) {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // finish follows so this screen is not returned to from the settings page.
                openSettingsPage(verifyType);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from any request is passed up without data. Otherwise the screen closes
        // without setting a result, so the caller sees Android's default canceled result.
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        } else {
            finish();
        }
    }
}
