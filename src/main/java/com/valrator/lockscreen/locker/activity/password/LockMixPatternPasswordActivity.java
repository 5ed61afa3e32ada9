/*
 * Sets a pattern password by drawing it twice, or, in verify mode, checks a drawn pattern and
 * routes onward. Each finished drawing arrives in onPatternDetected. Verify mode checks it with
 * PasswordChecker, while setup mode passes it to the onPatternInput state machine. That machine
 * stores the first drawing as a string in savedPattern and compares the second with it. The
 * positive button, shown only once the two match, turns savedPattern back into cells and saves
 * them, and onCreate ends with onPatternInput(null) so the machine starts in NeedToInput.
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
import com.valrator.lockscreen.locker.ztui.LockMixPatternView;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;

import java.util.List;

public class LockMixPatternPasswordActivity extends BaseLockActivity implements View.OnClickListener {
    private LockMixPatternView patternView;
    private TextView tipView;
    private View positiveButton;
    private View cancelButton;

    private boolean verifyPassword;
    private boolean verifyAppPassword;
    private boolean closeDiyLocker;
    private boolean passwordSetTitle;
    private int verifyType;
    private PasswordChecker passwordStore;

    public enum PatternInputState {
        NONE,// 当前还不能输入
        NeedToInput,// 第一次输入
        NeedToConfirm,// 第二次输入
        Retry,
        Over,// 输入完成
    }

    private PatternInputState inputState = PatternInputState.NONE;

    /**
     * String form of the first drawing. Null means there is no first drawing yet, and NONE moves
     * to NeedToInput only in that case.
     */
    private String savedPattern;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_mix_pattern_password);
        Intent intent = getIntent();

        setupToolbar(true);

        if (intent != null) {
            verifyPassword = intent.getBooleanExtra("verify_password", false);
            verifyAppPassword = intent.getBooleanExtra("app_verify_password", false);
            closeDiyLocker = intent.getBooleanExtra("CLOSE_DIYLOCKER", false);
            passwordSetTitle = intent.getBooleanExtra("PASSWORD_SET_TITLE",
                    false);
            verifyType = intent.getIntExtra("VERIFY_TYPE",
                    1);
        }
        passwordStore = new PasswordChecker(getApplicationContext());

        ZTBottomBtns buttons = (ZTBottomBtns) findViewById(R.id.button_linear);
        buttons.setPositiveBtnClickListener(this);
        buttons.setCancelBtnClickListener(this);
        positiveButton = buttons.getPositiviBtn();
        cancelButton = buttons.getCancelBtn();

        patternView = (LockMixPatternView) findViewById(R.id.pattern_locker);
        tipView = (TextView) findViewById(R.id.pattern_tip);
        // Verify mode hides both buttons, and the outcome is decided in onPatternDetected.
        if (verifyPassword) {
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            if (passwordSetTitle) {
                setTitle(R.string.change_password);
            }
        }

        patternView.setScale(1f);
        patternView.invalidate();

        patternView.setOnPatternListener(new LockMixPatternView.OnPatternListener() {

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternProgress(List<PatternCell> pattern) {

            }

            @Override
            public void onPatternDetected(List<PatternCell> pattern) {
                if (verifyPassword) {
                    if (passwordStore.checkPattern(pattern)) {
                        // No lock style returns OK. App verification opens the next screen for the
                        // lock style under request 1, returning OK if the router gives none.
                        // CLOSE_DIYLOCKER returns OK; otherwise openSettingsPage runs.
                        if (LockStyleRouter.isNoneStyle(lockerConfig.unlockStyle)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (verifyAppPassword) {
                                Intent createIntent = LockStyleRouter.createGNumberPasswordIntent(LockMixPatternPasswordActivity.this, lockerConfig.unlockStyle);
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
                                openSettingsPage(verifyType);
                                finish();
                            }

                        }
                    } else {
                        // A wrong pattern shows in the Wrong mode for 100 ms and is then cleared,
                        // if the view still exists.
                        patternView.setDisplayMode(LockMixPatternView.DisplayMode.Wrong);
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
                    onPatternInput(pattern);
                }
            }

            @Override
            public void onPatternStart() {

            }
        });

        onPatternInput(null);
    }

    protected void initExtras() {
    }

    /**
     * pattern is null for a refresh without a drawing. Drawings are compared by their
     * patternToString form, and TextUtils.equals also covers a null savedPattern.
     */
    private void onPatternInput(List<PatternCell> pattern) {
        if (inputState == PatternInputState.NONE) {
            // In NONE a drawing is not stored; it only shows cancel before entry starts.
            if (pattern == null) {
                positiveButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            if (savedPattern == null) {
                inputState = PatternInputState.NeedToInput;
                if (verifyPassword) {
                    tipView.setText(R.string.draw_original_passcode);
                } else {
                    tipView.setText(R.string.draw_new_passcode);
                }
                patternView.clearPattern();
            }
        } else if (inputState == PatternInputState.NeedToInput) {
            // Cancel is hidden while the second drawing is expected.
            cancelButton.setVisibility(View.INVISIBLE);
            savedPattern = PasswordChecker.patternToString(pattern);
            tipView.setText(R.string.draw_pattern_again);
            inputState = PatternInputState.NeedToConfirm;
        } else if (inputState == PatternInputState.NeedToConfirm) {
            if (TextUtils.equals(savedPattern, PasswordChecker.patternToString(pattern))) {
                cancelButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                tipView.setText(R.string.draw_pattern_confirmed);
                inputState = PatternInputState.Over;
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                tipView.setText(R.string.draw_pattern_wrong);
                // A mismatch keeps savedPattern, so only the second drawing must be repeated.
                inputState = PatternInputState.Retry;
                patternView.setDisplayMode(LockMixPatternView.DisplayMode.Wrong);
            }
        } else if (inputState == PatternInputState.Retry) {
            if (TextUtils.equals(savedPattern, PasswordChecker.patternToString(pattern))) {
                cancelButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                tipView.setText(R.string.draw_pattern_confirmed);
                inputState = PatternInputState.Over;
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                tipView.setText(R.string.draw_pattern_wrong);
                inputState = PatternInputState.Retry;
            }
        } else if (inputState == PatternInputState.Over) {
            // Any drawing after a match starts over, and that drawing is discarded.
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            savedPattern = null;
            inputState = PatternInputState.NeedToInput;
            tipView.setText(R.string.draw_pattern);
            patternView.clearPattern();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:// 按钮组中 点击取消按钮
                // savedPattern must be cleared here, because NONE moves to NeedToInput only when
                // it is null.
                savedPattern = null;
                inputState = PatternInputState.NONE;
                onPatternInput(null);
                break;
            case R.id.positive_button:// 按钮组中 点击确定按钮
                // The positive button is visible only in Over, so savedPattern holds a confirmed
                // drawing; a null result from stringToPattern is not saved.
                lockerConfig.setPattern(PasswordChecker.stringToPattern(savedPattern));
                if (lockerConfig.getPattern() != null) {
                    passwordStore.savePattern(lockerConfig.getPattern());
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
