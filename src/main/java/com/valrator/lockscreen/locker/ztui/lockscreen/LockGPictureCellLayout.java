/*
 * Lock-screen view that collects a numeric passcode from a grid picture view and shows progress as
 * a row of NumberKeyView cells. Once inflation finishes, one cell per passwordDigit is added to
 * digit_linear and the grid is configured. After that, the grid's onPicture callback edits the
 * password string and refreshes the cells, while onPictureConfirm either resets the screen or
 * checks a full-length passcode. A wrong passcode is cleared after a short delay, the cells shake,
 * and the inherited mode counter grows until a recovery layout appears.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.LockGridPictureView;
import com.valrator.lockscreen.locker.ztui.NumberKeyView;

public class LockGPictureCellLayout extends PasswordLockView {

    private LinearLayout digitLinear;
    private LockGridPictureView pictureView;

    /**
     * Digits entered so far, as decimal text. It is reset to empty on clear, after a failed check,
     * and when it is longer than passwordDigit at confirm time.
     */
    private String password = "";


    public LockGPictureCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after super.onFinishInflate(), so the child views looked up by id below
        // already exist.
        verifyPassword();
    }

    private void verifyPassword() {

        digitLinear = findViewById(R.id.digit_linear);
        // Builds exactly passwordDigit cells at indexes 0 to passwordDigit-1. updateDigitCells
        // casts those same children to NumberKeyView.
        for (int i = 0; i < passwordDigit; i++) {
            NumberKeyView keyView = new NumberKeyView(context);
            digitLinear.addView(keyView, i);
        }

        pictureView = findViewById(R.id.digit_locker);
        // Gives the grid the same passcode length that the cell row uses.
        pictureView.setPasswordDigit(passwordDigit);

        launchPasswordSetter();
    }

    private void launchPasswordSetter() {

        // The prompt colour comes from the GRID_FONT_COLOR config key, or white if it is unset.
        enterPasscode.setTextColor(configStore.getInt("GRID_FONT_COLOR", context.getResources().getColor(android.R.color.white)));

        // Starts at unit scale. setPictureScale later reapplies these arguments with its own
        // factors multiplied in.
        pictureView.setGridLayout(1.0f, stateStore.gridPictureScale, stateStore.gridFontColor, true);
        pictureView.setOnPictureListener(new LockGridPictureView.OnPictureListener() {
            @Override
            public void onPicture(int digit) {
                // 10 clears the whole input, 12 removes the last entered digit
                if (digit == 10) {
                    password = "";

                    updateDigitCells(0);
                } else {
                    // A value of -1 leaves the password as it is but still refreshes the cells to
                    // the current length.
                    if (digit != -1) {
                        if (digit == 12) {
                            // With pendingFlag false, the refresh below does not pulse any cell,
                            // because a digit was removed rather than added.
                            pendingFlag = false;
                            if (password.length() > 0) {
                                password = password.substring(0, password.length() - 1);
                            } else {
                                password = "";
                            }
                        } else {
                            pendingFlag = true;
                            // Any other value is appended as decimal text, so digit 7 turns "12"
                            // into "127". pendingFlag makes the new last cell pulse.
                            password += digit;
                        }
                    }

                    updateDigitCells(password.length());
                }
            }

            @Override
            public void onPictureConfirm(int digit) {
                // On confirm, 10 abandons entry through refreshLockScreen instead of checking the
                // passcode.
                if (digit == 10) {
                    refreshLockScreen();
                } else {
                    // The passcode is checked only at exact length. A shorter entry is kept so
                    // typing can continue.
                    if (password.length() == passwordDigit) {
                        // Unlocks on a stored-password match, or, when timePasscode is set, when
                        // LockerUtils.isTimeMatching accepts the entry.
                        if (passwordManager.checkPassword(password) || (timePasscode && LockerUtils.isTimeMatching(context, password))) {
                            unlockApp();
                        } else {
                            // The reset is posted 250 ms later on the inherited handler, so the
                            // filled cells stay visible briefly before they clear and shake.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    password = "";
                                    updateDigitCells(password.length());
                                    shakeView(digitLinear);
                                    mode ++;

                                    // After four failed attempts offer a way to recover the password
                                    if (showForgetPassword) {
                                        // AUTO_START_DIY in AppPrefs decides which recovery layout
                                        // is shown: true shows passwordStyleLayout, false shows
                                        // passwordQuestionLayout. Nothing appears while mode is
                                        // below 4 or showForgetPassword is false.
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
                        // An overlong entry is discarded entirely rather than trimmed back to
                        // passwordDigit.
                        if (password.length() > passwordDigit) {
                            password = "";
                            updateDigitCells(0);
                        }
                    }
                }
            }
        });

    }

    /**
     * Fills the first count cells and empties the rest. With passwordDigit 4 and count 2, cells 0
     * and 1 are marked, cells 2 and 3 are cleared, and cell 1 pulses if pendingFlag is set. A
     * count above passwordDigit fills all cells.
     */
    private void updateDigitCells(int count) {
        for (int i = 0; i < passwordDigit; i++) {
            NumberKeyView keyView = (NumberKeyView)digitLinear.getChildAt(i);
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
     * The width factor scales only the grid width; the height stays stateStore.gridFontColor. Does
     * nothing before inflation.
     */
    public void setPictureScale(float scale, float width) {
        if (pictureView != null) {
            // scale multiplies the base factor 1.0, and width multiplies
            // stateStore.gridPictureScale. For example, scale 0.8 and width 1.5 pass 0.8 and 1.5
            // times the stored grid scale.
            pictureView.setGridLayout(1.0f * scale, stateStore.gridPictureScale * width, stateStore.gridFontColor, true);
        }
    }

}
