/*
 * Lock-screen view that unlocks on a pattern drawn on a LockMixPatternView and offers a back
 * button that leaves pattern entry. After inflation it sets the prompt text and colour, sets the
 * pattern view to scale 1.0, and installs a listener that reacts only to a finished pattern. A
 * match unlocks. A miss shows the wrong state, clears it 100 ms later and increments the inherited
 * mode failure counter. Clicks on locker_back call refreshLockScreen, and other clicks go to the
 * superclass handler.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.PatternCell;
import com.valrator.lockscreen.locker.ztui.LockMixPatternView;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;

import java.util.List;

public class LockMixPatternCellLayout extends PasswordLockView {


    private LockMixPatternView patternView;
    private RecyclingImageView backView;


    public LockMixPatternCellLayout(Context context, AttributeSet attrs) {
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

        patternView = findViewById(R.id.pattern_locker);
        backView = findViewById(R.id.locker_back);
        // This view is the click listener, so taps on the back view reach onClick below.
        backView.setOnClickListener(this);

        launchPasswordSetter();
    }

    private void launchPasswordSetter() {

        // The prompt colour comes from the PLUGIN_CALENDAR_COLOR config key, or white if it is
        // absent.
        enterPasscode.setTextColor(configStore.getInt("PLUGIN_CALENDAR_COLOR", context.getResources().getColor(android.R.color.white)));

        patternView = findViewById(R.id.pattern_locker);
        patternView.setScale(1.0f);
        // invalidate requests a redraw at the new scale.
        patternView.invalidate();

        patternView.setOnPatternListener(new LockMixPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternDetected(List<PatternCell> pattern) {
                // Only a completed pattern is checked. The start, clear and progress callbacks do
                // nothing.
                if (passwordManager.checkPattern(pattern)) {
                    unlockApp();
                } else {
                    // The wrong state is shown at once and stays on screen for 100 ms before the
                    // pattern is cleared.
                    patternView.setDisplayMode(LockMixPatternView.DisplayMode.Wrong);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (patternView != null) {
                                patternView.clearPattern();
                                // mode is shared with the superclass. From the fourth miss onward,
                                // every further miss sets the recovery layout visible again.
                                mode ++;

                                // After four failed attempts offer a way to recover the password
                                if (showForgetPassword) {
                                    // AUTO_START_DIY chooses passwordStyleLayout when true and
                                    // passwordQuestionLayout when false.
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

    /**
     * Does nothing until inflation has assigned patternView. When set, it rescales the pattern and
     * requests a redraw.
     */
    public void setPatternScale(float scale) {
        if (patternView != null) {
            patternView.setScale(scale);
            patternView.invalidate();
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE. The call is ignored before
     * inflation.
     */
    public void setBackViewVisibility(int _visibility) {
        if (backView != null) {
            backView.setVisibility(_visibility);
        }
    }

    @Override
    public void onClick(View v) {
        // The back view cancels pattern entry through refreshLockScreen instead of the superclass
        // click handling.
        if (v.getId() == R.id.locker_back) {
            refreshLockScreen();
        } else {
            super.onClick(v);
        }

    }
}
