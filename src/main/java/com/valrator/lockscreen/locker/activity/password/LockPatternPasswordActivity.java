/*
 * Draws and checks an unlock pattern in two modes chosen by the verify_password extra. In verify
 * mode PasswordChecker compares each drawn pattern with the saved one. A match returns RESULT_OK,
 * opens the number password screen for the current style, or opens the settings page; a mismatch
 * flashes the pattern as wrong and clears it. Otherwise updateStage runs a draw-then-confirm state
 * machine over PatternStage. The positive button, shown only once both drawings match, saves the
 * pattern through lockerConfig and PasswordChecker, and onActivityResult relays the number
 * screen's outcome.
 */
package com.valrator.lockscreen.locker.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.PatternCell;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.ztui.LockPatternView;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;

import java.util.List;

public class LockPatternPasswordActivity extends BaseLockActivity implements View.OnClickListener {
    /**
     * Stages of setting a new pattern: the pattern is drawn once, then drawn
     * again to confirm it.
     */
    public enum PatternStage {
        /**
         * Stage before updateStage first runs and again after cancel; each time it moves straight
         * on to NeedToInput.
         */
        NONE,
        /**
         * Waiting for the first pattern.
         */
        NeedToInput,
        /**
         * Waiting for the pattern to be drawn a second time.
         */
        NeedToConfirm,

        /**
         * The confirming drawing did not match; each later drawing is compared with savedPattern
         * again until one matches.
         */
        Retry,

        /**
         * Both drawings matched and the positive button is shown; drawing again drops savedPattern
         * and restarts at NeedToInput.
         */
        Over
    }
    /**
     * Compares drawn cells with the stored pattern and saves new ones.
     */
    private PasswordChecker lockUtils;
    private boolean verifyMode;
    /**
     * From PASSWORD_SET_TITLE; switches the title and shows a success toast after saving.
     */
    private boolean changePassword;
    private boolean appVerify;
    /**
     * From CLOSE_DIYLOCKER; after a match in a non-none style without appVerify, returns RESULT_OK
     * with the launching intent instead of opening settings.
     */
    private boolean closeDiy;
    /**
     * Defaults to 1 and is handed to openSettingsPage after a match.
     */
    private int verifyType;
    private LockPatternView patternView;
    private TextView tipView;
    /**
     * String form of the first drawing from PasswordChecker.patternToString; null until one is
     * drawn, and again after cancel or restart.
     */
    private String savedPattern;
    private View positiveBtn;
    private View cancelBtn;
    private Handler handler = new Handler();
    private PatternStage stage = PatternStage.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern_password);
        Intent intent = getIntent();
        setStatusBarTranslucent(true);
        if (intent != null) {
            verifyMode = intent.getBooleanExtra("verify_password", false);
            appVerify = intent.getBooleanExtra("app_verify_password", false);
            closeDiy = intent.getBooleanExtra("CLOSE_DIYLOCKER", false);
            changePassword = intent.getBooleanExtra("PASSWORD_SET_TITLE", false);
            verifyType = intent.getIntExtra("VERIFY_TYPE", 1);
        }
        lockUtils = new PasswordChecker(this.getApplicationContext());
        ZTBottomBtns bottomBtns = (ZTBottomBtns) findViewById(R.id.button_linear);
        bottomBtns.setPositiveBtnClickListener(this);
        bottomBtns.setCancelBtnClickListener(this);
        patternView = (LockPatternView) findViewById(R.id.pattern_locker);
        tipView = (TextView) findViewById(R.id.pattern_tip);
        positiveBtn = bottomBtns.getPositiviBtn();
        cancelBtn = bottomBtns.getCancelBtn();
        // In verify mode both buttons are hidden and only drawing matters.
        if (verifyMode) {
            positiveBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        } else {
            if (changePassword) {
                setTitle(R.string.change_password);
            }
        }
        patternView.setScale(false, 1.0f);
        patternView.invalidate();
        patternView.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternProgress(List<PatternCell> pattern) {
            }

            @Override
            public void onPatternDetected(List<PatternCell> pattern) {
                if (verifyMode) {
                    if (lockUtils.checkPattern(pattern)) {
                        // After a match: a none style returns OK. appVerify opens the number
                        // screen for the current style, or returns OK if there is none, and
                        // onActivityResult relays its outcome. closeDiy returns OK. Any
                        // other case opens the settings page.
                        if (LockStyleRouter.isNoneStyle(lockerConfig.unlockStyle)) {
                            setResult(RESULT_OK);
                            finish();
                        } else if (appVerify) {
                            Intent intent = LockStyleRouter.createGNumberPasswordIntent(LockPatternPasswordActivity.this, lockerConfig.unlockStyle);
                            if (intent != null) {
                                startActivityForResult(intent, 1);
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            if (closeDiy) {
                                Intent i = getIntent();
                                setResult(RESULT_OK, i);
                                finish();
                            } else {
                                openSettingsPage(verifyType);
                                finish();
                            }
                        }
                    } else {
                        // A wrong pattern is shown in Wrong mode and cleared 100 ms later, so the
                        // next attempt starts from an empty grid.
                        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (patternView != null) {
                                    patternView.clearPattern();
                                }
                            }
                        }, 100);
                    }
                } else {
                    // In setting mode, each finished drawing advances the stage machine.
                    updateStage(pattern);
                }
            }
        });
        // Moves NONE to NeedToInput, hides the positive button and shows the prompt for the
        // current mode.
        updateStage(null);
    }

    protected void onInitViews() {

    }

    /**
     * pattern is null only on reset; otherwise it is the finished drawing. Example: drawing A
     * stores it and goes to NeedToConfirm, drawing B goes to Retry, and drawing A again reaches
     * Over.
     */
    private void updateStage(List<PatternCell> pattern) {
        if (stage == PatternStage.NONE) {
            // Null comes from onCreate and the cancel button, and both leave the positive button
            // hidden.
            if (pattern == null) {
                positiveBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
            }
            if (savedPattern == null) {
                stage = PatternStage.NeedToInput;
                if (verifyMode) {
                    tipView.setText(R.string.draw_original_passcode);
                } else {
                    tipView.setText(R.string.draw_new_passcode);
                }
                patternView.clearPattern();
            }
        } else if (stage == PatternStage.NeedToInput) {
            // Cancel stays hidden until the confirming drawing has been checked.
            cancelBtn.setVisibility(View.INVISIBLE);
            savedPattern = PasswordChecker.patternToString(pattern);
            tipView.setText(R.string.draw_pattern_again);
            stage = PatternStage.NeedToConfirm;
        } else if (stage == PatternStage.NeedToConfirm) {
            // Both drawings are compared as strings with TextUtils.equals, which also accepts null
            // values.
            if (TextUtils.equals(savedPattern, PasswordChecker.patternToString(pattern))) {
                cancelBtn.setVisibility(View.VISIBLE);
                positiveBtn.setVisibility(View.VISIBLE);
                tipView.setText(R.string.draw_pattern_confirmed);
                stage = PatternStage.Over;
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
                tipView.setText(R.string.draw_pattern_wrong);
                stage = PatternStage.Retry;
                // Only this first mismatch switches the view to Wrong mode; a mismatch in Retry
                // changes only the tip.
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            }
        } else if (stage == PatternStage.Retry) {
            if (TextUtils.equals(savedPattern, PasswordChecker.patternToString(pattern))) {
                cancelBtn.setVisibility(View.VISIBLE);
                positiveBtn.setVisibility(View.VISIBLE);
                tipView.setText(R.string.draw_pattern_confirmed);
                stage = PatternStage.Over;
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
                tipView.setText(R.string.draw_pattern_wrong);
                stage = PatternStage.Retry;
            }
        } else if (stage == PatternStage.Over) {
            // A drawing made after confirmation starts over: savedPattern is dropped and that
            // drawing is not kept.
            positiveBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            savedPattern = null;
            stage = PatternStage.NeedToInput;
            tipView.setText(R.string.draw_pattern);
            patternView.clearPattern();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel resets to NONE and reruns updateStage, so the flow restarts at NeedToInput
            // with an empty pattern.
            case R.id.cancel_button:
                savedPattern = null;
                stage = PatternStage.NONE;
                updateStage(null);
                break;
            // Reachable only in Over, when savedPattern holds the confirmed drawing. The pattern
            // is saved only if converting it back gives a non-null value; RESULT_OK is returned
            // with the launching intent either way.
            case R.id.positive_button:
                lockerConfig.setPattern(PasswordChecker.stringToPattern(savedPattern));
                if(lockerConfig.getPattern() != null) {
                    lockUtils.savePattern(lockerConfig.getPattern());
                }
                if (changePassword) {
                    ToastUtils.showToast(this, R.string.password_change_success);
                }
                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Relays the number password screen opened in appVerify mode: RESULT_OK is passed on, and
        // any other result finishes without setting a result here.
        if (responseCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }
}
