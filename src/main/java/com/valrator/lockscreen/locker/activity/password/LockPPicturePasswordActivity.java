/*
 * Draws a pattern over a picture either to check it against the saved pattern or to set a new one,
 * chosen by the verify_password extra. In verify mode the pattern listener checks each finished
 * pattern. On success it routes onward like the number screen, chaining to the number passcode
 * screen when asked; on failure it marks the pattern wrong and clears it after 100 ms. In set mode
 * each finished pattern goes to onPatternDrawn, a state machine that records a first pattern as a
 * string and asks for it again until both match. The positive button then saves it.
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
import com.valrator.lockscreen.locker.ztui.LockPatternPictureView;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;

import java.util.List;

/**
 * 应用自身图形密码输入或更改界面
 */
public class LockPPicturePasswordActivity extends BaseLockActivity implements View.OnClickListener {

    /**
     * 由Intent传递，判定此Activity是验证图形密码还是设置图形密码
     */
    private boolean verifyPattern;

    /**
     * 由Intent传递，判定密码正确时，是否继续打开下一个验证界面
     */
    private boolean appVerifyPassword;

    /**
     * 是否需要关闭锁屏
     */
    private boolean closeDiyLocker;

    /*
     * 是否显示输入密码界面的title
     */
    private boolean showTitle;

    /**
     * 由intent传递的验证类型, 默认是1
     */
    private int verifyType;

    /**
     * 第一次输入密码的内容
     */
    private String firstPattern;

    /**
     * 输入密码步骤的提示文字说明
     */
    private TextView tipText;

    /**
     * 图形密码输入视图
     */
    private LockPatternPictureView patternLocker;

    /**
     * 缓存的密码验证工具类
     */
    private PasswordChecker patternHelper;

    /**
     * 取消当前输入的密码
     */
    private View cancelButton;

    /**
     * 确认输入的密码
     */
    private View positiveButton;

    /**
     * 验证失败后延迟清空图形
     */
    private Handler handler = new Handler();

    /**
     * 存储默认输入状态,用于验证输入的密码是否相同
     */
    public enum PatternInputState {
        NONE, // 还未输入密码，等待输入
        NeedToInput, // 第一次输入密码
        NeedToConfirm, // 准备确认
        Retry, // 两次不相同
        Over, // 输入完成
    }

    /**
     * 设置输入密码的步骤
     */
    private PatternInputState state = PatternInputState.NONE;

    protected void onPrepareLayout() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_ppicture_password);
        Intent intent = getIntent();
        setupToolbar(true);
        if (intent != null) {
            verifyPattern = intent.getBooleanExtra("verify_password", false);
            appVerifyPassword = intent.getBooleanExtra("app_verify_password", false);
            closeDiyLocker = intent.getBooleanExtra("CLOSE_DIYLOCKER", false);
            showTitle = intent.getBooleanExtra("PASSWORD_SET_TITLE", false);
            verifyType = intent.getIntExtra("VERIFY_TYPE", 1);
        }
        patternHelper = new PasswordChecker(getApplicationContext());

        ZTBottomBtns buttons = (ZTBottomBtns) findViewById(R.id.button_linear);
        buttons.setPositiveBtnClickListener(this);
        buttons.setCancelBtnClickListener(this);
        positiveButton = buttons.getPositiviBtn();
        cancelButton = buttons.getCancelBtn();

        patternLocker = (LockPatternPictureView) findViewById(R.id.pattern_locker);
        tipText = (TextView) findViewById(R.id.pattern_tip);

        if (verifyPattern) {
            // 当打开密码验证时，将2个按钮隐藏
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            // 如果是用来修改密码 则设置对应的title
            if (showTitle) {
                setTitle(R.string.change_password);
            }
        }
        patternLocker.setPictureLayout(0.7f, appPreferences.getFloat("PPICTURE_PICTURE_SCALE", 1.0f), true);
        // Only onPatternDetected acts; the other three callbacks are empty, so input is handled
        // once per finished pattern.
        patternLocker.setOnPatternListener(new LockPatternPictureView.PatternListener() {

            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternProgress(List<PatternCell> pattern) {

            }

            @Override
            public void onPatternDetected(List<PatternCell> pattern) {
                if (verifyPattern) {
                    // 验证已保存的图形密码
                    if (patternHelper.checkPattern(pattern)) {
                        // Tests success paths in order: a none-style unlock ends with OK, then
                        // chaining to the number passcode screen, then closing the locker, and
                        // last opening the settings page for verifyType without setting a result
                        // here.
                        if (LockStyleRouter.isNoneStyle(lockerConfig.unlockStyle)) {
                            setResult(RESULT_OK);
                            finish();
                        } else if (appVerifyPassword) {
                            // 打开下一个验证界面，等待返回值后再结束
                            Intent intent = LockStyleRouter.createGNumberPasswordIntent(
                                    LockPPicturePasswordActivity.this, lockerConfig.unlockStyle);
                            if (intent != null) {
                                // Uses request code 1, and onActivityResult passes the next
                                // screen's outcome on; with no intent for the style, success is
                                // reported directly.
                                startActivityForResult(intent, 1);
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
                    } else {
                        // Keeps the wrong pattern visible for 100 ms before clearing; the null
                        // check covers the view being gone when the delayed task runs.
                        patternLocker.setDisplayMode(LockPatternPictureView.DisplayMode.Wrong);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (patternLocker != null) {
                                    patternLocker.clearPattern();
                                }
                            }
                        }, 100);
                    }
                } else {
                    // 当前针对是设定密码行为
                    onPatternDrawn(pattern);
                }
            }

            @Override
            public void onPatternCleared() {

            }
        });

        // 在启动图形密码输入或设置时
        onPatternDrawn(null);
    }

    /**
     * Runs the set-mode state machine, fed one finished pattern per call, or null on start and on
     * cancel. Patterns are kept and compared as strings from PasswordChecker.patternToString. For
     * example, drawing A and then A again goes NeedToInput, NeedToConfirm, Over; drawing A and
     * then B goes to Retry, where later attempts are still compared against A.
     */
    private void onPatternDrawn(List<PatternCell> pattern) {
        if (state == PatternInputState.NONE) {
            // 当前未输入任何密码，等待输入
            if (pattern == null) {
                // pattern为null时隐藏确认按钮
                positiveButton.setVisibility(View.GONE);
            } else {
                // A pattern drawn while in NONE only shows the cancel button and is not recorded.
                cancelButton.setVisibility(View.VISIBLE);
            }
            // firstPattern starts as null rather than empty, so this null test is what advances
            // the prompt to NeedToInput.
            if (firstPattern == null) {
                state = PatternInputState.NeedToInput;
                if (verifyPattern) {
                    tipText.setText(R.string.draw_original_passcode);
                } else {
                    tipText.setText(R.string.draw_new_passcode);
                }
                patternLocker.clearPattern();
            }
        } else if (state == PatternInputState.NeedToInput) {
            // 已完成第一次输入 隐藏取消按钮 记录第一次输入的图形
            cancelButton.setVisibility(View.INVISIBLE);
            // Keeps the first pattern only as a string; the positive button turns it back into
            // cells before saving.
            firstPattern = PasswordChecker.patternToString(pattern);
            tipText.setText(R.string.draw_pattern_again);
            state = PatternInputState.NeedToConfirm;
        } else if (state == PatternInputState.NeedToConfirm) {
            // 开始第二次输入 显示取消按钮 判定密码输入是否一致
            if (TextUtils.equals(firstPattern, PasswordChecker.patternToString(pattern))) {
                // 两次输入密码相同，输入完成 显示取消按钮和确认按钮
                cancelButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_confirmed);
                state = PatternInputState.Over;
            } else { // 输入不一致
                cancelButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_wrong);
                // Retry keeps firstPattern, so the user redraws only the confirmation; only cancel
                // or a finished setup clears it.
                state = PatternInputState.Retry;
                patternLocker.setDisplayMode(LockPatternPictureView.DisplayMode.Wrong);
            }
        } else if (state == PatternInputState.Retry) {
            // 再次输入 显示取消按钮 判定密码输入是否一致
            if (TextUtils.equals(firstPattern, PasswordChecker.patternToString(pattern))) {
                // 两次输入密码相同，输入完成 显示取消按钮和确认按钮
                cancelButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_confirmed);
                state = PatternInputState.Over;
            } else { // 输入不一致
                cancelButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_wrong);
                state = PatternInputState.Retry;
            }
        } else if (state == PatternInputState.Over) {
            // 已输入完成，重新开始输入
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            // A pattern drawn after confirmation restarts setup and is itself discarded, so the
            // user must draw a fresh first pattern.
            firstPattern = null;
            state = PatternInputState.NeedToInput;
            tipText.setText(R.string.draw_pattern);
            patternLocker.clearPattern();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.cancel_button: // 取消按钮点击 则更新输入状态为NONE
            // Cancel drops the first pattern and sets state to NONE; onPatternDrawn(null) then
            // moves straight back to NeedToInput with the initial prompt and a cleared view.
            firstPattern = null;
            state = PatternInputState.NONE;
            onPatternDrawn(null);
            break;
        // The first pattern is held in lockerConfig. It reaches patternHelper only when
        // the stored value is non-null.
        case R.id.positive_button: // 确认按钮的是已输入完成，此时原来的密码会被覆盖
            // firstPattern here is the confirmed pattern, because the positive button is made
            // visible only when the two drawings match.
            lockerConfig.setPattern(PasswordChecker.stringToPattern(firstPattern));
            if (lockerConfig.getPattern() != null) {
                patternHelper.savePattern(lockerConfig.getPattern());
            }
            // The toast appears only when the screen was opened as a change-password screen.
            if (showTitle) {
                ToastUtils.showToast(LockPPicturePasswordActivity.this, R.string.password_change_success);
            }
            setResult(RESULT_OK, getIntent());
            finish();
            break;
        default:
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles every request code: RESULT_OK from the chained screen is passed on, and any
        // other result finishes without setting one here.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }

    }

}
