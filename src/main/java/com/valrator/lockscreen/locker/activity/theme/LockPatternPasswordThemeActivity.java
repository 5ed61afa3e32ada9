/*
 * Runs a pattern password screen, the pattern counterpart of the number screen. In verify mode,
 * each detected pattern is checked against the stored pattern: a match is routed to OK, to a
 * chained number screen or to openSettingsPage, and a miss shows the Wrong display and clears it
 * after 100 ms. In setup mode, handlePatternInput moves patternStep from NONE to NeedToInput,
 * NeedToConfirm, Retry on a mismatch, and Over on a match. The positive button then saves the
 * pattern and the pattern-style values before completeSetup.
 */
package com.valrator.lockscreen.locker.activity.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.activity.QuestionDialogFragment;
import com.valrator.lockscreen.locker.theme.activity.ApplySuccessActivity;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.PatternCell;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.ztui.LockPatternView;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;

import java.util.List;

public class LockPatternPasswordThemeActivity extends BaseLockActivity implements View.OnClickListener {

    private LockPatternView patternView;

    private TextView tipText;

    private View positiveButton;

    private View cancelButton;

    /**
     * String form of the first pattern from patternToString; null means no first pattern yet, and
     * the NONE branch advances only while it is null.
     */
    private String firstPattern;

    /**
     * Set by "verify_password"; detected patterns are then checked against the stored pattern
     * instead of going through the setup steps, and both bottom buttons are hidden.
     */
    private boolean verifyMode;

    private boolean appVerify;

    private boolean closeDiyLocker;

    /**
     * Passed to openSettingsPage after a successful check; defaults to 1 when the extra is absent.
     */
    private int verifyType;

    private PasswordChecker passwordManager;

    private boolean changeTitle;

    private Handler handler = new Handler();

    /**
     * Current setup step; it starts at NONE and the cancel button returns it there.
     */
    private PatternStep patternStep;

    public enum PatternStep {
        NONE, NeedToInput, NeedToConfirm, Retry, Over
    }

    public LockPatternPasswordThemeActivity() {
        patternStep = PatternStep.NONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern_password);

        Intent myIntent = getIntent();
        setupToolbar();
        if (myIntent != null) {
            verifyMode = myIntent.getBooleanExtra("verify_password", false);
            appVerify = myIntent.getBooleanExtra("app_verify_password", false);
            closeDiyLocker = (myIntent.getBooleanExtra("CLOSE_DIYLOCKER", false));
            changeTitle = myIntent.getBooleanExtra("PASSWORD_SET_TITLE", false);
            verifyType = myIntent.getIntExtra("VERIFY_TYPE", 1);
        }
        passwordManager = new PasswordChecker(getApplicationContext());
        ZTBottomBtns ztBottomBtns = (ZTBottomBtns) findViewById(R.id.button_linear);
        ztBottomBtns.setPositiveBtnClickListener(this);
        ztBottomBtns.setCancelBtnClickListener(this);
        patternView = ((LockPatternView) findViewById(R.id.pattern_locker));
        tipText = (TextView) findViewById(R.id.pattern_tip);
        positiveButton = ztBottomBtns.getPositiviBtn();
        cancelButton = ztBottomBtns.getCancelBtn();
        if (verifyMode) {
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

        } else {
            if (changeTitle) {
                setTitle(R.string.change_password);
            }
        }
        patternView.configure(false,true, 1.0f);
        patternView.invalidate();
        patternView.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternDetected(List<PatternCell> pattern) {
                // Verify mode handles the whole outcome here, and the return below keeps the
                // pattern out of the setup steps.
                if (verifyMode) {
                    if (passwordManager.checkPattern(pattern)) {
                        if (LockStyleRouter.isNoneStyle(lockerConfig.unlockStyle)) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            if (appVerify) {
                                // Chains to the number screen for the current style. If no intent
                                // is available, it returns OK directly; otherwise the result
                                // arrives in onActivityResult.
                                Intent mIntent = LockStyleRouter.createGNumberPasswordIntent(LockPatternPasswordThemeActivity.this, lockerConfig.unlockStyle);
                                if (mIntent != null) {
                                    startActivityForResult(mIntent, 1);
                                } else {
                                    Intent selfIntent = getIntent();
                                    setResult(Activity.RESULT_OK, selfIntent);
                                    finish();
                                }
                            } else if (closeDiyLocker) {
                                Intent selfIntent = getIntent();
                                setResult(Activity.RESULT_OK, selfIntent);
                                finish();

                            } else {
                                openSettingsPage(verifyType);
                                finish();
                            }
                        }
                    } else {
                        // Shows the Wrong display, then clears the pattern 100 ms later; the run
                        // checks patternView for null first.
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
                    return;
                }
                handlePatternInput(pattern);
            }

            @Override
            public void onPatternProgress(List<PatternCell> pattern) {
            }

            @Override
            public void onPatternCleared() {
            }
        });
        // With the step at NONE and a null pattern, this hides the positive button, sets
        // NeedToInput, shows the prompt and clears the view.
        handlePatternInput(null);
    }

    protected void onContentReady() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * A whole pattern arrives at once, not a cell at a time. NeedToInput accepts any detected
     * pattern with no size check. Confirmation compares string forms with TextUtils.equals. A
     * mismatch keeps firstPattern and moves to Retry, which compares the same way until the
     * patterns match. In Over, the next pattern drawn starts setup again and is itself discarded.
     */
    private void handlePatternInput(List<PatternCell> pattern) {
        if (patternStep == PatternStep.NONE) {
            if (pattern == null) {
                positiveButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            if (firstPattern == null) {
                patternStep = PatternStep.NeedToInput;
                if (verifyMode) {
                    tipText.setText(R.string.draw_original_passcode);
                } else {
                    tipText.setText(R.string.draw_new_passcode);
                }
                patternView.clearPattern();
            }
        } else if (patternStep == PatternStep.NeedToInput) {
            // Cancel becomes INVISIBLE while the second drawing is pending, so it keeps its layout
            // space.
            cancelButton.setVisibility(View.INVISIBLE);
            firstPattern = PasswordChecker.patternToString(pattern);
            tipText.setText(R.string.draw_pattern_again);
            patternStep = PatternStep.NeedToConfirm;
        } else if (patternStep == PatternStep.NeedToConfirm) {
            if (TextUtils.equals(firstPattern, PasswordChecker.patternToString(pattern))) {
                cancelButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_confirmed);
                patternStep = PatternStep.Over;
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_wrong);
                // Only this first mismatch switches the view to the Wrong display; later misses in
                // Retry just repeat the prompt.
                patternStep = PatternStep.Retry;
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            }
        } else if (patternStep == PatternStep.Retry) {
            if (TextUtils.equals(firstPattern, PasswordChecker.patternToString(pattern))) {
                cancelButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_confirmed);
                patternStep = PatternStep.Over;
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_wrong);
                patternStep = PatternStep.Retry;
            }
        } else if (patternStep == PatternStep.Over) {
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            firstPattern = null;
            patternStep = PatternStep.NeedToInput;
            tipText.setText(R.string.draw_pattern);
            patternView.clearPattern();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button:
                // Sets the pattern-style values 1 and 2, calls saveTheme, converts firstPattern
                // back to cells and saves them only when the conversion gives a non-null pattern,
                // then runs completeSetup.
                lockerConfig.lockPatternSource = "PATTERN_IN_APP";
                lockerConfig.unlockStyle = 1;
                lockerConfig.unlockPasswordStyle = 2;

                patternView.saveTheme();
                lockerConfig.setPattern(PasswordChecker.stringToPattern(firstPattern));
                if (lockerConfig.getPattern() != null) {
                    passwordManager.savePattern(lockerConfig.getPattern());
                }
                if (changeTitle) {
                    ToastUtils.showToast(this, R.string.password_change_success);
                }

                completeSetup();
                break;
            // Drops the first pattern and returns to NONE; the call with null then hides the
            // positive button, sets NeedToInput and clears the view.
            case R.id.cancel_button:
                firstPattern = null;
                patternStep = PatternStep.NONE;
                handlePatternInput(null);
                break;
        }
    }


    /**
     * Handles the chained number screen's outcome without checking requestCode: RESULT_OK is
     * forwarded, and any other code finishes without setting a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Uses the same rule as the number screen. With "FIRST_UNLOCK_QUESTION" true (its default) and
     * unlockStyle just set to 1 by onClick, the question dialog is shown and the activity stays
     * open. Otherwise the settings are applied, the success screen starts and OK is returned with
     * the launching intent.
     */
    private void completeSetup() {

        boolean first = appPreferences.getBoolean("FIRST_UNLOCK_QUESTION", true);
        if (first && lockerConfig.unlockStyle != 0) {
            QuestionDialogFragment questionDialogFragment = QuestionDialogFragment
                    .newInstance(1);
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.add(questionDialogFragment, "dialog");
            fragmentTransaction.commitAllowingStateLoss();

        } else {
            applyLockSettings();
            ApplySuccessActivity.start(LockPatternPasswordThemeActivity.this);
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

}
