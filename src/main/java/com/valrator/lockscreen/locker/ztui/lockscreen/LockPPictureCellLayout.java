/*
 * Lock-screen view where the pattern is drawn on a LockPatternPictureView, with a back button that
 * calls refreshLockScreen. After inflation it sets the prompt and lays out the picture view using
 * factor 0.7 and the PPICTURE_PICTURE_SCALE config value. It then listens only for finished
 * patterns. A match unlocks. A miss shows the wrong state, clears it after 100 ms and increments
 * the inherited mode failure count, which from four misses reveals a recovery layout.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.PatternCell;
import com.valrator.lockscreen.locker.ztui.LockPatternPictureView;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;

import java.util.List;

public class LockPPictureCellLayout extends PasswordLockView {

    /**
     * Assigned in launchPasswordSetter, so it stays null until that step runs.
     */
    private LockPatternPictureView pictureView;
    private RecyclingImageView backView;


    public LockPPictureCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        verifyPassword();
    }

    private void verifyPassword() {
        if (enterPasscode != null) {
            enterPasscode.setText(R.string.draw_pattern);
        }

        backView = findViewById(R.id.locker_back);
        // This view handles the click, which is routed in onClick below.
        backView.setOnClickListener(this);

        launchPasswordSetter();
    }

    private void launchPasswordSetter() {

        // The prompt colour comes from the PPICTURE_BORDER_COLOR config key, or white if it is
        // unset.
        enterPasscode.setTextColor(configStore.getInt("PPICTURE_BORDER_COLOR", context.getResources().getColor(android.R.color.white)));

        pictureView = findViewById(R.id.pattern_locker);

        // 0.7 is the base factor that setPictureScale multiplies. PPICTURE_PICTURE_SCALE defaults
        // to 1.0.
        pictureView.setPictureLayout(0.7f, configStore.getFloat("PPICTURE_PICTURE_SCALE", 1.0f), true);

        pictureView.setOnPatternListener(new LockPatternPictureView.PatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternDetected(List<PatternCell> pattern) {
                // Only a finished pattern is checked. The other callbacks do nothing.
                if (passwordManager.checkPattern(pattern)) {
                    unlockApp();
                } else {
                    // The wrong state stays visible for 100 ms before the delayed clear.
                    pictureView.setDisplayMode(LockPatternPictureView.DisplayMode.Wrong);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pictureView != null) {
                                pictureView.clearPattern();
                                // Each miss increments mode once, after the delay.
                                mode ++;

                                // After four failed attempts offer a way to recover the password
                                if (showForgetPassword) {
                                    // When mode is 4 or more and showForgetPassword is set,
                                    // AUTO_START_DIY true shows passwordStyleLayout and false
                                    // shows passwordQuestionLayout.
                                    if (mode >= 4 && new AppPrefs(context).getBoolean("AUTO_START_DIY", false)) {
                                        passwordStyleLayout.setVisibility(VISIBLE);
                                    } else if (mode >= 4 && !new AppPrefs(context).getBoolean("AUTO_START_DIY", false)) {
                                        passwordQuestionLayout.setVisibility(VISIBLE);
                                    }
                                }

                            }

                        }
                    }, 100);
                }
            }

            @Override
            public void onPatternProgress(List<PatternCell> pattern) {

            }
        });

    }

    public void setPictureScale(float scale, float width) {
        if (pictureView != null) {
            // With scale 2, width 0.5 and a stored scale of 1.0, this passes 1.4 and 0.5.
            pictureView.setPictureLayout(0.7f * scale, configStore.getFloat("PPICTURE_PICTURE_SCALE", 1.0f) * width, true);
        }
    }

    /**
     * Takes a View visibility constant. The call is ignored before inflation.
     */
    public void setBackViewVisibility(int _visibility) {
        if (backView != null) {
            backView.setVisibility(_visibility);
        }
    }

    @Override
    public void onClick(View v) {
        // The back view leaves pattern entry. Other views fall through to the superclass handler.
        if (v.getId() == R.id.locker_back) {
            refreshLockScreen();
        } else {
            super.onClick(v);
        }
    }
}
