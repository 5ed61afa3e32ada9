/*
 * Runs a numeric passcode screen in one of two modes, chosen by intent extras. In verify mode,
 * keys from the digit keypad or the picture keypad build enteredPasscode. When the keypad reports
 * completion at full length, the code is checked against the stored password or, if enabled, the
 * time passcode, and the outcome is routed through finishWithResult. Otherwise handlePasscodeInput
 * walks passwordStep through typing a code, typing it again and, on a match, showing the positive
 * button, whose click stores the code and the number-style settings before completeSetup. A row of
 * NumberKeyView dots mirrors the current input length through updateDots, and the shared handler
 * delays resets by 250 ms.
 */
package com.valrator.lockscreen.locker.activity.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.activity.QuestionDialogFragment;
import com.valrator.lockscreen.locker.theme.activity.ApplySuccessActivity;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.ztui.LockPictureView;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;
import com.valrator.lockscreen.locker.ztui.NumberKeyView;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockNumberDemo;

public class LockNumberPasswordThemeActivity extends BaseLockActivity implements View.OnClickListener,
        LockPictureView.PictureListener, LockNumberDemo.OnDigitListener {

    /**
     * Digits a passcode must have. It is read from unlockStyleStore, replaced by
     * lockerConfig.passwordDigit when changing the password, and also fixes the dot count, both
     * keypads' digit count and the length at which input is checked.
     */
    private int passwordLength;

    /**
     * Digit keypad, made visible by setupStyle for any style other than 3, 5 and 8.
     */
    private LockNumberDemo digitLocker;

    /**
     * Picture keypad, made visible by setupStyle for styles 3, 5 and 8.
     */
    private LockPictureView pictureLocker;

    /**
     * Holds one NumberKeyView per digit, added in onCreate; updateDots reads its first
     * passwordLength children as NumberKeyView.
     */
    private LinearLayout digitLayout;

    private TextView tipText;

    /**
     * Code typed in the first setup step; the positive button saves it as the number password.
     */
    private String firstPasscode = "";

    /**
     * Second setup entry, compared with firstPasscode once it reaches passwordLength.
     */
    private String confirmPasscode = "";

    private View positiveButton;

    private View cancelButton;

    private PasswordChecker passwordManager;

    /**
     * Set by the "verify_password" extra; switches key handling from the setup steps to checking
     * enteredPasscode against the stored password, and hides both bottom buttons.
     */
    private boolean verifyMode;

    /**
     * When set, a successful check chains to the screen from createPPatternPasswordIntent instead
     * of returning at once.
     */
    private boolean appVerify;

    private boolean closeDiyLocker;

    /**
     * Passed to openSettingsPage after a successful check; defaults to 1 when the extra is absent.
     */
    private int verifyType;

    /**
     * Posts the delayed clears after a mismatch so the last dot stays visible briefly before the
     * reset.
     */
    private Handler handler = new Handler();

    private PasswordStep passwordStep;

    /**
     * True when the last key added a digit; updateDots pulses only the newest dot in that case, so
     * deletions never animate.
     */
    private boolean hasInput;

    /**
     * Digits typed in verify mode, checked by onComplete and onPictureInputFinished.
     */
    private String enteredPasscode = "";

    /**
     * The constructor sets this to true, but onCreate overwrites it from the "TIME_PASSCODE"
     * preference, which defaults to false.
     */
    private boolean timePasscodeEnabled;

    /**
     * Color given to every dot; it starts from the number_passcode resource and setupStyle
     * replaces it with the color of the chosen style.
     */
    private int digitColor;

    /**
     * Set by "CHANGE_PASSWORD_DIGIT"; takes the digit count from lockerConfig and stores it in
     * unlockStyleStore on save.
     */
    private boolean changePassword;

    /**
     * Set by "PASSWORD_SET_TITLE"; shows the change-password title and a success toast on save.
     */
    private boolean changeTitle;

    /**
     * Setup steps; handlePasscodeInput has branches for NONE, NeedToInput, NeedToConfirm and Over,
     * and the cancel button returns to NONE.
     */
    private enum PasswordStep {
        NONE, NeedToInput, NeedToConfirm, Retry, Over
    }

    public LockNumberPasswordThemeActivity() {
        timePasscodeEnabled = true;
        passwordStep = PasswordStep.NONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_digit_password);
        Intent intent = getIntent();
        setupToolbar();
        // Stored digit count, used unless the changePassword branch below replaces it.
        passwordLength = unlockStyleStore.getInt("UNLOCK_PASSWORD_DIGIT");
        if (intent != null) {
            verifyMode = intent.getBooleanExtra("verify_password", false);
            appVerify = intent.getBooleanExtra("app_verify_password", false);
            closeDiyLocker = (intent.getBooleanExtra("CLOSE_DIYLOCKER", false));
            changePassword = intent.getBooleanExtra("CHANGE_PASSWORD_DIGIT", false);
            changeTitle = intent.getBooleanExtra("PASSWORD_SET_TITLE", false);
            verifyType = intent.getIntExtra("VERIFY_TYPE", 1);
        }
        // When changing the password, the count from lockerConfig wins over the stored one read
        // above.
        if (changePassword) {
            passwordLength = lockerConfig.passwordDigit;
        }
        passwordManager = new PasswordChecker(getApplicationContext());
        timePasscodeEnabled = appPreferences.getBoolean("TIME_PASSCODE",
                false);
        digitColor = getApplicationContext().getResources().getColor(R.color.number_passcode);
        digitLayout = (LinearLayout) findViewById(R.id.digit_linear);
        int i = 0;
        // i and j advance together, so each new dot is added at the end, building passwordLength
        // dots from left to right; for a length of 4, dots go in at indexes 0 to 3.
        for (int j = 0; j < passwordLength; ++j, ++i) {
            NumberKeyView numberKeyView = new NumberKeyView(this);
            digitLayout.addView(numberKeyView, i);
        }
        pictureLocker = (LockPictureView) findViewById(R.id.pdigit_locker);
        pictureLocker.setOnPictureListener(this);
        pictureLocker.setPasswordDigit(passwordLength);
        digitLocker = (LockNumberDemo) findViewById(R.id.digit_locker);
        digitLocker.setOnDigitListener(this);
        digitLocker.setPasswordDigit(passwordLength);

        ZTBottomBtns ztBottomBtns = (ZTBottomBtns) findViewById(R.id.button_linear);
        ztBottomBtns.setPositiveBtnClickListener(this);
        ztBottomBtns.setCancelBtnClickListener(this);
        positiveButton = ztBottomBtns.getPositiviBtn();
        cancelButton = ztBottomBtns.getCancelBtn();
        tipText = (TextView) findViewById(R.id.number_tip);
        // Verify mode draws the style stored in unlockStyleStore, while setup uses the style in
        // lockerConfig.
        if (verifyMode) {
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            int unlockStyle = unlockStyleStore.getInt("UNLOCK_STYLE");
            setupStyle(unlockStyle);
        } else {
            if (changeTitle) {
                setTitle(R.string.change_password);
            }
            setupStyle(lockerConfig.unlockStyle);
        }
        // With passwordStep still NONE and a null value, this hides the positive button, moves to
        // NeedToInput and sets the prompt; it needs the buttons and tipText found above.
        handlePasscodeInput(null);
        // Draws every dot empty in the digitColor that setupStyle just chose.
        updateDots(0);
    }

    protected void onContentReady() {

    }

    /**
     * Styles 3, 5 and 8 show the picture keypad with that style's font color, a fixed 0.8 and that
     * style's picture scale preference, which defaults to 1.0. Any other value shows the digit
     * keypad with lockerConfig.digitColor. Only the chosen keypad is made visible here, and
     * digitColor must be set before updateDots runs.
     */
    private void setupStyle(int style) {
        if (style == 3) {
            digitColor = lockerConfig.pictureFontColor;
            pictureLocker.setVisibility(View.VISIBLE);
            pictureLocker.configure(style, 0.8f,
                    appPreferences.getFloat("PICTURE_PICTURE_SCALE", 1.0f)
                    , digitColor, true);
        } else if (style == 5) {
            digitColor = lockerConfig.leftPictureFontColor;
            pictureLocker.setVisibility(View.VISIBLE);
            pictureLocker.configure(style, 0.8f,
                    appPreferences.getFloat("LPICTURE_PICTURE_SCALE", 1.0f),
                    digitColor, true);
        } else if (style == 8) {
            digitColor = lockerConfig.circleFontColor;
            pictureLocker.setVisibility(View.VISIBLE);
            pictureLocker.configure(style, 0.8f
                    , appPreferences.getFloat("CIRCLE_PICTURE_SCALE", 1.0f)
                    , digitColor, true);
        } else {
            digitColor = lockerConfig.digitColor;
            digitLocker.setVerify(verifyMode);
            digitLocker.setMyView(1.0f);
            digitLocker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the first length dots and empties the rest. For passwordLength 4 and length 2, dots 0
     * and 1 are filled, 2 and 3 are empty, and dot 1 pulses if hasInput is set. A length above
     * passwordLength fills every dot with no pulse, because i never reaches length - 1.
     */
    private void updateDots(int length) {
        for (int i = 0; i < passwordLength; i++) {
            NumberKeyView numberKeyView = (NumberKeyView) digitLayout.getChildAt(i);
            numberKeyView.setColor(digitColor);
            if (i < length) {
                numberKeyView.setmHasPut(true);
                if (i == length - 1 && hasInput) {
                    numberKeyView.playPulseAnimation();
                }
            } else {
                numberKeyView.setmHasPut(false);
            }
        }
    }

    /**
     * In verify mode, a non-empty value other than "Cancel" is appended, and a null or empty value
     * only redraws the dots; setup mode hands the value to the step logic.
     */
    @Override
    public void onDigit(String value) {
        if (verifyMode) {
            if (!TextUtils.isEmpty(value)) {
                // "Cancel" removes the last entered digit
                if ("Cancel".equals(value)) {
                    hasInput = false;
                    // Deleting from an empty code leaves it empty instead of calling substring
                    // with a negative end.
                    if (enteredPasscode.length() > 0) {
                        enteredPasscode = enteredPasscode.substring(0, enteredPasscode.length() - 1);
                    } else {
                        enteredPasscode = "";
                    }
                } else {
                    hasInput = true;
                    enteredPasscode = enteredPasscode + value;
                }
            }
            updateDots(enteredPasscode.length());
        } else {
            handlePasscodeInput(value);
        }
    }


    /**
     * Acts only at exactly passwordLength. The code passes if it matches the stored password, or
     * if the time passcode is enabled and the current time matches. A wrong code is cleared after
     * 250 ms with a shake, and an over-long code is cleared at once. For a length of 4, "123" does
     * nothing and a wrong "1234" is wiped after the delay.
     */
    @Override
    public void onComplete() {
        if (enteredPasscode.length() == passwordLength) {
            if (passwordManager.checkPassword(enteredPasscode)
                    || (timePasscodeEnabled && LockerUtils.isTimeMatching(this, enteredPasscode))) {
                finishWithResult();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enteredPasscode = "";
                        updateDots(enteredPasscode.length());
                        animateShake(digitLayout);
                    }
                }, 250);
            }
        } else if (enteredPasscode.length() > passwordLength) {
            enteredPasscode = "";
            updateDots(0);
        }
    }

    /**
     * Setup state machine, fed one key at a time, with null used for the first call and for
     * resets. In NONE, a null value hides the positive button and a real key shows cancel, and the
     * step moves to NeedToInput only while firstPasscode is empty.
     */
    private void handlePasscodeInput(String value) {
        if (passwordStep == PasswordStep.NONE) {
            if (value == null) {
                positiveButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(firstPasscode)) {
                passwordStep = PasswordStep.NeedToInput;
                if (verifyMode) {
                    tipText.setText(R.string.type_original_passcode);
                } else {
                    tipText.setText(R.string.type_new_passcode);
                }
            }
        } else if (passwordStep == PasswordStep.NeedToInput) {
            if (!TextUtils.isEmpty(value)) {
                // "Cancel" removes the last digit of the first entry; deleting from empty leaves
                // it empty.
                if ("Cancel".equals(value)) {
                    hasInput = false;
                    if (firstPasscode.length() > 0) {
                        firstPasscode = firstPasscode.substring(0, firstPasscode.length() - 1);
                    } else {
                        firstPasscode = "";
                    }
                } else {
                    hasInput = true;
                    firstPasscode = firstPasscode + value;
                }
            }
            updateDots(firstPasscode.length());
            // The first entry is full: cancel becomes INVISIBLE, so it keeps its layout space, and
            // the prompt asks for the code again. The dots are emptied 250 ms later, so the last
            // digit shows filled first.
            if (firstPasscode.length() == passwordLength) {
                cancelButton.setVisibility(View.INVISIBLE);
                passwordStep = PasswordStep.NeedToConfirm;
                tipText.setText(R.string.type_passcode_again);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateDots(0);
                    }
                }, 250);
            } else {
                updateDots(firstPasscode.length());
            }
        } else if (passwordStep == PasswordStep.NeedToConfirm) {
            if (!TextUtils.isEmpty(value)) {
                if ("Cancel".equals(value)) {
                    hasInput = false;
                    if (confirmPasscode.length() > 0) {
                        confirmPasscode = confirmPasscode.substring(0, confirmPasscode.length() - 1);
                    } else {
                        confirmPasscode = "";
                    }
                } else {
                    hasInput = true;
                    confirmPasscode = confirmPasscode + value;
                }
            }
            // Compares only once the confirmation reaches passwordLength; for a length of 4,
            // "1234" against "1234" moves to Over with all dots filled.
            if (confirmPasscode.length() == passwordLength) {
                if (firstPasscode.equals(confirmPasscode)) {
                    passwordStep = PasswordStep.Over;
                    cancelButton.setVisibility(View.VISIBLE);
                    positiveButton.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.type_passcode_confirmed);
                    updateDots(passwordLength);
                } else {
                    // A mismatch keeps firstPasscode and the NeedToConfirm step, so after 250 ms
                    // only the confirmation is wiped and retyped.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirmPasscode = "";
                            tipText.setText(R.string.draw_pattern_wrong);
                            updateDots(0);
                            animateShake(digitLayout);
                        }
                    }, 250);
                }
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                updateDots(confirmPasscode.length());
            }
        } else if (passwordStep == PasswordStep.Over) {
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            firstPasscode = "";
            confirmPasscode = "";
            passwordStep = PasswordStep.NeedToInput;
            tipText.setText(R.string.type_passcode);
            updateDots(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stores firstPasscode as the number password only when it is non-empty. It also saves
            // the digit count when changing the password, then writes the number-style values
            // 1000, 2 and 1 and their preferences before completeSetup.
            case R.id.positive_button:
                lockerConfig.numberPassword = this.firstPasscode;
                if (!TextUtils.isEmpty(lockerConfig.numberPassword)) {
                    passwordManager.saveNumberPassword(lockerConfig.numberPassword);
                }
                if (changePassword) {
                    unlockStyleStore.putInt("UNLOCK_PASSWORD_DIGIT", lockerConfig.passwordDigit);
                }
                if (changeTitle){
                    ToastUtils.showToast(this,R.string.password_change_success);
                }

                lockerConfig.digitShapeResId = 1000;
                lockerConfig.unlockStyle = 2;
                lockerConfig.unlockPasswordStyle = 1;

                appPreferences.putInt("DIGIT_COLOR", lockerConfig.digitColor);
                appPreferences.putInt("DIGIT_SHAPE_RESID", lockerConfig.digitShapeResId);
                // Copies the preview password color preference into the applied one, with 16777215
                // as the fallback.
                appPreferences.putInt("applock_theme_applay_password_color",
                        appPreferences.getInt("applock_theme_preview_password_color", 16777215));
                digitLocker.applyScale();
                completeSetup();
                break;
            // Clears both entries and returns to NONE. The call with null then hides the positive
            // button, sets NeedToInput and shows the new-passcode prompt.
            case R.id.cancel_button:
                firstPasscode = "";
                confirmPasscode = "";
                passwordStep = PasswordStep.NONE;
                updateDots(0);
                handlePasscodeInput(null);
                break;
        }
    }

    /**
     * Picture keypad counterpart of onDigit, building the same enteredPasscode with the same rules
     * for "Cancel", empty and other values.
     */
    @Override
    public void onPictureInput(String value) {
        if (verifyMode) {
            if (!TextUtils.isEmpty(value)) {
                if ("Cancel".equals(value)) {
                    hasInput = false;
                    if (enteredPasscode.length() > 0) {
                        enteredPasscode = enteredPasscode.substring(0, enteredPasscode.length() - 1);
                    } else {
                        enteredPasscode = "";
                    }
                } else {
                    hasInput = true;
                    enteredPasscode = enteredPasscode + value;
                }
            }
            updateDots(enteredPasscode.length());
        } else {
            handlePasscodeInput(value);
        }
    }

    /**
     * Same length check and password or time-passcode test as onComplete, for input from the
     * picture keypad.
     */
    @Override
    public void onPictureInputFinished(String value) {
        if (enteredPasscode.length() == passwordLength) {
            if (passwordManager.checkPassword(enteredPasscode)
                    || (timePasscodeEnabled && LockerUtils
                    .isTimeMatching(this, enteredPasscode))) {
                finishWithResult();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enteredPasscode = "";
                        updateDots(enteredPasscode.length());
                        animateShake(digitLayout);
                    }
                }, 250);
            }
        } else if (enteredPasscode.length() > passwordLength) {
            enteredPasscode = "";
            updateDots(0);
        }
    }


    /**
     * Runs after a successful verification. For the none style it just returns OK. With appVerify
     * it chains to the screen from createPPatternPasswordIntent, whose result arrives in
     * onActivityResult, or returns OK when there is none. With closeDiyLocker it returns OK with
     * the launching intent. Otherwise it reports verifyType through onPasswordVerified.
     */
    private void finishWithResult() {
        if (LockStyleRouter.isNoneStyle(lockerConfig.unlockStyle)) {
            this.setResult(Activity.RESULT_OK);
            finish();
        } else {
            if (appVerify) {
                Intent intent = LockStyleRouter.createPPatternPasswordIntent(this, lockerConfig.unlockStyle);
                if (intent != null) {
                    startActivityForResult(intent, 1);
                } else {
                    this.setResult(Activity.RESULT_OK);
                    finish();
                }
            } else if (closeDiyLocker){
                // Returns the launching intent as the result data, so the caller gets its own
                // extras back.
                Intent selfIntent = getIntent();
                this.setResult(Activity.RESULT_OK,selfIntent);
                finish();
            } else {
                openSettingsPage(verifyType);
                finish();
            }
        }
    }

    /**
     * Passes on the chained screen's outcome without checking requestCode. RESULT_OK is forwarded,
     * and any other code finishes without setting a result, so the caller sees the activity
     * default of RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            this.setResult(Activity.RESULT_OK);
            finish();
        } else {
            finish();
        }
    }


    /**
     * While "FIRST_UNLOCK_QUESTION" is true (it defaults to true) and the style is not 0, this
     * shows QuestionDialogFragment and leaves the activity open. Because onClick has just set
     * unlockStyle to 2, that first branch is taken whenever the preference is still true.
     * commitAllowingStateLoss lets the add go through even after state has been saved. Otherwise
     * the settings are applied, the success screen starts and OK is returned with the launching
     * intent.
     */
    private void completeSetup() {

        boolean first = appPreferences.getBoolean("FIRST_UNLOCK_QUESTION", true);
        if (first && lockerConfig.unlockStyle != 0) {
            QuestionDialogFragment questionDialogFragment = QuestionDialogFragment
                    .newInstance(1);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.add(questionDialogFragment, "dialog");
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            applyLockSettings();
            ApplySuccessActivity.start(LockNumberPasswordThemeActivity.this);
            setResult(Activity.RESULT_OK, getIntent());
            finish();
            finish();
        }
    }

}
