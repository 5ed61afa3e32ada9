/*
 * Unlock view where a fixed-length numeric password is entered by tapping a picture grid. After
 * inflation it adds one indicator per password digit and configures the picture view with
 * font-color and scale preference keys chosen by the unlock style. The picture listener builds the
 * password buffer, with Cancel deleting the last character. When the buffer reaches the digit
 * count, it unlocks if the password manager or the time passcode check accepts it. Otherwise,
 * after 250 ms, it clears the buffer, shakes the indicators and counts the failure, and from the
 * fourth failure it may show a recovery layout.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.LockPictureView;
import com.valrator.lockscreen.locker.ztui.NumberKeyView;

public class LockDLCPictureCellLayout extends PasswordLockView {

    /**
     * Characters entered so far; its length drives the indicators.
     */
    private String password = "";
    /**
     * Set when Cancel arrives with an empty buffer, so the matching finished callback refreshes
     * the lock screen.
     */
    private boolean cancelled = false;

    private LockPictureView pictureView;
    private LinearLayout digitLinear;
    private String fontColorKey = "";
    private String scaleKey = "";

    public LockDLCPictureCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        verifyPassword();
    }

    private void verifyPassword() {
        digitLinear = (LinearLayout) findViewById(R.id.digit_linear);
        int index = 0;
        // Inserts the indicators at indices 0 to passwordDigit - 1, which is where updateDigits
        // reads them.
        for (int i = 0; i < passwordDigit; i++) {
            NumberKeyView keyView = new NumberKeyView(context);
            digitLinear.addView(keyView, index);
            index++;
        }

        pictureView = (LockPictureView) findViewById(R.id.digit_locker);
        pictureView.setPasswordDigit(passwordDigit);
        applyStyle(unlockStyle);
    }

    private void applyStyle(int style) {
        // Styles 8, 5 and 3 each have their own keys; any other style leaves both keys at their
        // initial value.
        switch (style) {
            case 8:
                fontColorKey = "CIRCLE_FONT_COLOR";
                scaleKey = "CIRCLE_PICTURE_SCALE";
                break;
            case 5:
                fontColorKey = "LPICTURE_FONT_COLOR";
                scaleKey = "LPICTURE_PICTURE_SCALE";
                break;
            case 3:
                fontColorKey = "PICTURE_FONT_COLOR";
                scaleKey = "PICTURE_PICTURE_SCALE";
                break;
            default:
                break;
        }
        // The prompt color comes from the style's key, defaulting to white.
        enterPasscode.setTextColor(configStore.getInt(fontColorKey, context.getResources().getColor(android.R.color.white)));

        pictureView.configure(style, 0.8f, configStore.getFloat(scaleKey, 1), configStore.getInt(fontColorKey, -1), true);
        pictureView.setOnPictureListener(new LockPictureView.PictureListener() {

            @Override
            public void onPictureInput(String str) {
                if (!TextUtils.isEmpty(str)) {
                    // Cancel removes one character; for example "12" becomes "1". Only added
                    // characters set pendingFlag, so only additions make the last indicator pulse.
                    if ("Cancel".equals(str)) {
                        pendingFlag = false;
                        if (password.length() > 0) {
                            cancelled = false;
                            password = password.substring(0, password.length() - 1);
                        } else {
                            cancelled = true;
                            password = "";
                        }
                    } else {
                        pendingFlag = true;
                        password = password + str;
                    }
                }
                updateDigits(password.length());
            }


            @Override
            public void onPictureInputFinished(String str) {
                if (cancelled && !TextUtils.isEmpty(str) && "Cancel".equals(str)) {
                    refreshLockScreen();
                } else if (password.length() == passwordDigit) {
                    if (passwordManager.checkPassword(password) || (timePasscode && LockerUtils.isTimeMatching(context, password))) {
                        unlockApp();
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                password = "";
                                updateDigits(password.length());
                                shakeView(digitLinear);
                                // mode counts failed attempts. From the fourth one, if
                                // showForgetPassword is set, the style layout appears when
                                // AUTO_START_DIY is true and the question layout appears
                                // otherwise.
                                mode++;
                                if (showForgetPassword) {
                                    if (mode >= 4 && new AppPrefs(context).getBoolean("AUTO_START_DIY", false)) {
                                        passwordStyleLayout.setVisibility(View.VISIBLE);

                                    } else if (mode >= 4 && !new AppPrefs(context).getBoolean("AUTO_START_DIY", false)) {
                                        passwordQuestionLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                        }, 250);
                    }

                } else if (password.length() > passwordDigit) {
                    password = "";
                    updateDigits(0);
                }


            }
        });
    }

    /**
     * Example with 4 digits and a size of 2: indicators 0 and 1 are filled, indicator 1 pulses if
     * pendingFlag is set, and indicators 2 and 3 are cleared.
     */
    private void updateDigits(int size) {
        for (int i = 0; i < passwordDigit; i++) {
            NumberKeyView keyView = (NumberKeyView) digitLinear.getChildAt(i);
            if (i < size) {
                keyView.setmHasPut(true);
                if (i == size - 1 && pendingFlag) {
                    keyView.playPulseAnimation();
                }
            } else {
                keyView.setmHasPut(false);
            }
        }
    }


    /**
     * Multiplies the base size 0.8 by x and the stored scale by y; does nothing before inflation
     * has created the picture view.
     */
    public void updateScale(float x, float y) {
        if (pictureView != null ) {
            pictureView.configure(unlockStyle, 0.8f * x, configStore.getFloat(scaleKey, 1) * y, configStore.getInt(fontColorKey, -1), true);
        }
    }
}
