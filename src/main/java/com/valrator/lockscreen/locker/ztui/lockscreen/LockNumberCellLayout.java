/*
 * Lock-screen view for a keypad passcode: a LockNumberView delivers key strings, and a row of
 * NumberKeyView cells shows how many digits are entered. onDigit builds the password string, and
 * "Cancel" deletes the last character. onClear either leaves through refreshLockScreen, when
 * Cancel follows a Cancel on an empty entry, or checks a full-length entry. A wrong entry is wiped
 * 250 ms later with a shake and adds to the inherited mode failure count. From four misses on,
 * that count reveals a recovery layout chosen by AUTO_START_DIY.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.LockNumberView;
import com.valrator.lockscreen.locker.ztui.NumberKeyView;

public class LockNumberCellLayout extends PasswordLockView {

    private LinearLayout digitLinear;

    private LockNumberView digitView;


    /**
     * Entered characters in key order, compared against passwordDigit for length.
     */
    private String password = "";

    /**
     * Set when Cancel arrives on an empty password and cleared when Cancel deletes a character.
     * Typing a digit does not change it. onClear leaves the screen only while it is set.
     */
    private boolean cancelArmed = false;


    public LockNumberCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        verifyPassword();
    }

    private void verifyPassword() {

        digitLinear = findViewById(R.id.digit_linear);
        // Creates one cell per passcode digit. updateDigits casts children 0 to passwordDigit-1
        // back to NumberKeyView.
        for (int i = 0; i < passwordDigit; i++) {
            NumberKeyView keyView = new NumberKeyView(context);
            digitLinear.addView(keyView, i);
        }

        digitView = findViewById(R.id.digit_locker);
        digitView.setPasswordDigit(passwordDigit);

        launchPasswordSetter();
    }

    private void launchPasswordSetter() {

        // DIGIT_COLOR, defaulting to white, colours both the prompt and the keypad.
        enterPasscode.setTextColor(configStore.getInt("DIGIT_COLOR", context.getResources().getColor(android.R.color.white)));

        digitView.setColorAndScale(configStore.getInt("DIGIT_COLOR", context.getResources().getColor(android.R.color.white)), 1.0f);
        digitView.setOnDigitListener(new LockNumberView.OnDigitListener() {
            @Override
            public void onDigit(String digit) {
                // A null or empty key changes nothing but still refreshes the cells.
                if (!TextUtils.isEmpty(digit)) {
                    // Cancel acts as backspace, turning "123" into "12". On an empty entry it only
                    // arms cancelArmed.
                    if (digit.equals("Cancel")) {
                        pendingFlag = false;

                        if (password.length() > 0) {
                            cancelArmed = false;
                            password = password.substring(0, password.length() - 1);
                        } else {
                            cancelArmed = true;
                            password = "";
                        }

                    } else {
                        pendingFlag = true;
                        // Key strings are appended verbatim, so the length grows by the length of
                        // the delivered string.
                        password += digit;
                    }
                }

                updateDigits(password.length());

            }

            @Override
            public void onClear(String digit) {
                // Only an armed Cancel exits. Any other onClear call, including an unarmed Cancel,
                // is treated as a confirm.
                if (cancelArmed && !TextUtils.isEmpty(digit) && digit.equals("Cancel")) {
                    // Invoke cancel
                    refreshLockScreen();
                } else {
                    if (password.length() == passwordDigit) {
                        // Accepts a stored-password match, or a LockerUtils.isTimeMatching match
                        // when timePasscode is set.
                        if (passwordManager.checkPassword(password) || (timePasscode && LockerUtils.isTimeMatching(context, password))) {
                            unlockApp();
                        } else {
                            // After a 250 ms delay the entry is wiped, the cells are emptied and
                            // shaken, and one failure is counted.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    password = "";
                                    updateDigits(password.length());
                                    shakeView(digitLinear);
                                    mode++;

                                    // After four failed attempts offer a way to recover the password
                                    if (showForgetPassword) {
                                        // From mode 4, AUTO_START_DIY true shows
                                        // passwordStyleLayout and false shows
                                        // passwordQuestionLayout, provided showForgetPassword is
                                        // set.
                                        if (mode >= 4 && new AppPrefs(context).getBoolean("AUTO_START_DIY", false)) {
                                            passwordStyleLayout.setVisibility(VISIBLE);
                                        } else if (mode >= 4 && !new AppPrefs(context).getBoolean("AUTO_START_DIY", false)) {
                                            passwordQuestionLayout.setVisibility(VISIBLE);
                                        }
                                    }

                                }
                            }, 250);
                        }
                    } else {
                        // A shorter entry is left for further typing, and a longer one is
                        // discarded whole.
                        if (password.length() > passwordDigit) {
                            password = "";
                            updateDigits(0);
                        }
                    }
                }
            }

        });


    }


    /**
     * Marks cells below count as filled and the rest as empty. For example, count 3 fills cells 0
     * to 2 and pulses cell 2 when pendingFlag is set.
     */
    private void updateDigits(int count) {
        for (int i = 0; i < passwordDigit; i++) {
            NumberKeyView keyView = (NumberKeyView) digitLinear.getChildAt(i);
            if (i < count) {
                keyView.setmHasPut(true);

                if (i == count - 1 && pendingFlag) {
                    keyView.playPulseAnimation();
                }

            } else {
                keyView.setmHasPut(false);
            }
        }
    }

    /**
     * Reapplies DIGIT_COLOR with the new scale. The call is ignored before inflation.
     */
    public void setDigitScale(float scale) {
        if (digitView != null) {
            digitView.setColorAndScale(configStore.getInt("DIGIT_COLOR", context.getResources().getColor(android.R.color.white)), scale);
        }
    }

}
