/*
 * Backup unlock view for the lock screen and app lock, with three parts: a backup-password panel,
 * a security-answer panel, and a settings popup holding close-password, password-style and
 * forgot-password items. Entries are checked when the keyboard action fires or a confirm button is
 * clicked; a match calls unlockApp and then launchPasswordSetter. unlockApp either broadcasts an
 * unlock for msgPkgname or restarts ApplockService with that package and finishes the hosting
 * Activity, depending on showForgetPassword. Child views are looked up in initViews, which runs
 * from onFinishInflate, so methods that touch them depend on inflation having finished. closeMode,
 * set from the popup, makes a later successful unlock also switch the password lock off.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.service.ApplockService;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.PopupHelper;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.watcher.GoogleLoginWatcher;

public class PasswordLockView extends UnlockLayout implements TextWatcher,
        View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Prompt text saved just before close mode replaces it, so that setCloseMode can put it back.
     */
    private String previousEnterText;

    /**
     * Popup anchored to the settings button and holding settingItemLayout; it is created in
     * initViews, so it is null until inflation finishes, which the null checks in onClick allow
     * for.
     */
    private PopupHelper settingsPopup;
    private LinearLayout settingItemLayout;

    private ImageButton settingsButton;

    /**
     * Chooses the branch in unlockApp: true sends the unlock broadcast, false restarts
     * ApplockService and finishes the Activity.
     */
    boolean showForgetPassword;

    /**
     * Panels swapped by onClick, resetView and showRecovery; only one of passwordStyleLayout and
     * passwordQuestionLayout is looked up, depending on AUTO_START_DIY, so the other one stays
     * null.
     */
    LinearLayout passwordLayout;
    TextView passwordNotice;
    LinearLayout passwordStyleLayout;
    LinearLayout passwordQuestionLayout;
    LinearLayout securityLayout;
    TextView securityNotice;

    TextView enterPasscode;

    EditText passwordEntry;
    EditText securityEntry;

    TextView questionText;

    TextView googleText;

    int mode;

    boolean timePasscode = true;

    /**
     * When true, a backup entry accepted by LockerUtils.isTimeMatching also unlocks, in addition
     * to the stored backup password.
     */
    private boolean backupEnabled = false;

    /**
     * Package name sent with the unlock broadcast or the service intent; it is an empty string
     * until setMsgPkgname is called.
     */
    private String msgPkgname = "";

    /**
     * Bound to the thread that constructs the view; used to restore the Google text after a
     * 3-second delay.
     */
    Handler handler = new Handler();

    /**
     * Root of the lock UI; setPadding and setViewVisibility forward to it and do nothing while it
     * is still null.
     */
    private View lockLayout;

    /**
     * Set by the close-password popup item and cleared by setCloseMode(false). While it is true, a
     * successful unlock in the broadcast branch also resets the lock style and password style.
     */
    private boolean closeMode;

    /**
     * 锁屏密码辅助类
     */
    PasswordChecker passwordManager;

    /**
     * 启动的密码的位数
     */
    int passwordDigit;

    /**
     * Set when a digit was just added, so the newest indicator of the cell layouts pulses.
     */
    boolean pendingFlag;

    public PasswordLockView(Context context) {
        this(context, null);
    }

    public PasswordLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs after super, so context, settings and configStore must already be set by UnlockLayout.
     */
    public PasswordLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        passwordManager = new PasswordChecker(this.context);
        passwordDigit = settings.getInt("UNLOCK_PASSWORD_DIGIT");
        // Both flags default to false when the key is absent, so the field initializer of true on
        // timePasscode is always overwritten here.
        timePasscode = configStore.getBoolean("TIME_PASSCODE", false);
        backupEnabled = configStore.getBoolean("TIME_BACKUP", false);
        closeMode = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, which is why lookup happens here and not in the
        // constructor.
        initViews();
    }

    public void setMsgPkgname(String msgPkgname) {
        this.msgPkgname = msgPkgname;
    }

    /**
     * If showForgetPassword is false and the context is not an Activity, neither branch runs and
     * nothing happens.
     */
    void unlockApp() {
        if (this.showForgetPassword) {
            Intent i = new Intent("ACTION_UNLOCK");
            // setPackage restricts the broadcast to receivers inside this app's own package.
            i.setPackage(this.context.getPackageName());
            i.putExtra("EXTRA_PKGNAME", this.msgPkgname);
            this.context.sendBroadcast(i);
            // Close mode resets unlock and password style to 0 both in memory (stateStore) and in
            // settings, and clears the fingerprint flag. The service is restarted only while app
            // lock is on.
            if (closeMode) {
                configStore.putBoolean("PASSWORD_FINGERPRINT", false);
                unlockStyle = 0;
                stateStore.unlockStyle = unlockStyle;
                passwordStyle = 0;
                stateStore.unlockPasswordStyle = passwordStyle;
                settings.putInt("UNLOCK_STYLE", unlockStyle);
                settings.putInt("UNLOCK_PASSWORD_STYLE", passwordStyle);
                if (settings.getBoolean("APPLOCK_START")) {
                    Intent packageVerifyService = new Intent(context,
                            ApplockService.class);
                    context.startService(packageVerifyService);
                }
                ToastUtils.showToast(context, R.string.password_close);
            }
        } else if (context instanceof Activity) {
            Intent passwordLockIntent = new Intent(context,
                    ApplockService.class);
            // The service receives the package under APPLOCK_VERIFY_PACKAGE; finishing the
            // Activity then removes the lock from the screen.
            passwordLockIntent.putExtra("APPLOCK_VERIFY_PACKAGE", msgPkgname);
            context.startService(passwordLockIntent);
            ((Activity) this.context).finish();
        }
    }

    void initViews() {
        this.lockLayout = this.findViewById(R.id.lock_layout);

        // Inflating with the window root passed as parent gives the settings layout correct layout
        // params, but attachToRoot is false. It is then added explicitly as the last child of that
        // root, outside this view.
        RelativeLayout passwordSettingLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.password_setting_layout,
                        (ViewGroup) this.lockLayout.getRootView(), false);
        ((ViewGroup) lockLayout.getRootView()).addView(passwordSettingLayout);

        this.settingsButton = (ImageButton) passwordSettingLayout
                .findViewById(R.id.password_detail_settings_imb);
        this.settingsButton.setOnClickListener(this);

        // Inflated without a parent because the popup owns it; the click listeners set on its
        // items route back into onClick.
        settingItemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.password_settingitem_layout, null);
        settingsPopup = new PopupHelper();
        settingsPopup.preparePopupRight(context, settingItemLayout, settingsButton);
        settingItemLayout.findViewById(R.id.close_password_text).setOnClickListener(this);
        settingItemLayout.findViewById(R.id.password_style_text).setOnClickListener(this);
        settingItemLayout.findViewById(R.id.forget_password_text).setOnClickListener(this);

        enterPasscode = (TextView) this.findViewById(R.id.enter_passcode);
        // Later accesses check the same AUTO_START_DIY flag, so they never touch whichever of the
        // two layouts was left null.
        if (lockStore.getBoolean("AUTO_START_DIY", false)) {
            passwordStyleLayout = (LinearLayout) this
                    .findViewById(R.id.password_style_layout);

        } else {
            passwordQuestionLayout = (LinearLayout) this
                    .findViewById(R.id.password_question_layout);
        }
        securityLayout = (LinearLayout) this
                .findViewById(R.id.password_security_layout);

        securityNotice = (TextView) this
                .findViewById(R.id.password_security_notice);
        securityEntry = (EditText) this
                .findViewById(R.id.password_security_entry);
        securityEntry.setOnEditorActionListener(this);
        securityEntry.addTextChangedListener(this);

        this.questionText = (TextView) this.findViewById(R.id.question_text);

        String[] questions = getResources()
                .getStringArray(R.array.confirm_questions);
        // The stored position is 1-based, and 0 is treated as the first question. For example,
        // stored 0 gives questions[0] and stored 3 gives questions[2]; a value above the array
        // length throws ArrayIndexOutOfBoundsException.
        int question = lockStore.getUnlockPosition();
        if (question == 0) {
            question = 1;
        }
        questionText.setText(questions[question - 1]);

        passwordLayout = (LinearLayout) this.findViewById(R.id.password_layout);
        passwordEntry = (EditText) this.findViewById(R.id.password_entry);
        passwordEntry.setOnEditorActionListener(this);
        passwordEntry.addTextChangedListener(this);
        passwordNotice = (TextView) this.findViewById(R.id.password_notice);
        googleText = (TextView) this.findViewById(R.id.google_text);

        this.findViewById(R.id.cancel_button).setOnClickListener(this);
        this.findViewById(R.id.positive_button).setOnClickListener(this);

        this.findViewById(R.id.backup_password_button).setOnClickListener(this);
        // The security-question button becomes visible only when getUnlockQuestion is non-empty
        // and AUTO_START_DIY is on.
        if (!TextUtils.isEmpty(lockStore.getUnlockQuestion())
                && lockStore.getBoolean("AUTO_START_DIY", false)) {
            this.findViewById(R.id.security_question_button).setVisibility(
                    View.VISIBLE);
            this.findViewById(R.id.security_question_button).setOnClickListener(
                    this);
        }

        // A signed-in Google account reveals the Google link and the security-question button,
        // even when the check above left that button hidden.
        if (GoogleLoginWatcher.getGoogleAccount(context) != null) {
            this.googleText.setVisibility(View.VISIBLE);
            this.findViewById(R.id.security_question_button).setVisibility(
                    View.VISIBLE);
            this.googleText.setOnClickListener(this);
            this.findViewById(R.id.security_question_button).setOnClickListener(this);
        }
        this.findViewById(R.id.security_ok_button).setOnClickListener(this);
        this.findViewById(R.id.security_cancel_button).setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in either field resets both notices to their prompts, which clears an earlier
        // wrong-entry message.
        passwordNotice.setText(R.string.enter_backup_password);
        securityNotice.setText(R.string.enter_answer);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks every ancestor not to intercept touches, so gestures inside this view are not taken
        // over by a scrolling parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // IME_NULL covers the hardware Enter key, and DONE and NEXT cover soft-keyboard action
        // buttons. Any other action returns false so the default handling runs.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT) {
            if (v == securityEntry) {
                verifyAnswer();
            } else {
                verifyPassword();
            }
            handled = true;
        }
        return handled;
    }

    private void verifyPassword() {
        String entry = passwordEntry.getText().toString();
        // Empty input is ignored, with no message shown.
        if (!TextUtils.isEmpty(entry)) {
            // The entry is accepted if it is the stored backup password or, when backupEnabled is
            // set, if it matches the time check. Unlocking happens first, then the setup screen
            // may open.
            if (passwordManager.checkBackupPassword(entry)
                    || (backupEnabled && LockerUtils.isTimeMatching(
                    context, entry))) {
                unlockApp();
                launchPasswordSetter();
            } else {
                passwordNotice
                        .setText(R.string.lockbackup_password_wrong);
            }
        }
    }

    /**
     * 启动密码设置界面
     */
    private void launchPasswordSetter() {
        // Setup opens only when the current style's password has not been set yet. Pattern style
        // is checked before number style, and a null intent from the router is skipped.
        if (LockStyleRouter.isPatternPasswordStyle(passwordStyle)
                && passwordManager.needsPatternSetup()) {
            Intent g2Intent = LockStyleRouter.createPPatternPasswordIntent(context,
                    unlockStyle);
            if (g2Intent != null) {
                // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
                g2Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                g2Intent.putExtra("PASSWORD_SET_TITLE", true);
                context.startActivity(g2Intent);
            }
        } else if (LockStyleRouter.isNumberPasswordStyle(passwordStyle)
                && passwordManager.needsNumberSetup()) {
            Intent g1Intent = LockStyleRouter.createGNumberPasswordIntent(context,
                    unlockStyle);
            if (g1Intent != null) {
                g1Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                g1Intent.putExtra("PASSWORD_SET_TITLE", true);
                context.startActivity(g1Intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                resetView();
                break;
            case R.id.positive_button:
                verifyPassword();
                break;
            case R.id.security_question_button:
                showRecovery();
                break;
            case R.id.backup_password_button:
                // Hides the main lock UI and whichever style or question panel exists, then shows
                // the backup-password panel.
                this.setViewVisibility(View.INVISIBLE);
                if (lockStore.getBoolean("AUTO_START_DIY", false)) {
                    passwordStyleLayout.setVisibility(View.INVISIBLE);
                } else {
                    passwordQuestionLayout.setVisibility(View.INVISIBLE);
                }
                passwordLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.google_text:
                if (CommonUtils.isNetworkAvailable(context)) {
                    Intent i = new Intent("ACTION_GOOGLE");
                    i.setPackage(context.getPackageName());
                    context.sendBroadcast(i);
                } else {
                    // Without a network, the Google text shows the network-unavailable message and
                    // shakes, then returns to the login prompt after 3 seconds.
                    showTemporaryMessage(googleText, R.string.google_login);
                }
                break;
            case R.id.security_cancel_button:
                resetView();
                break;
            case R.id.security_ok_button:
                verifyAnswer();
                break;
            case R.id.password_detail_settings_imb: {
                if (settingsPopup != null) {
                    settingsPopup.show();
                }
                break;
            }
            case R.id.password_style_text: {//切换密码样式
                logEvent("PACKAGE_CHECK_MORE_PASSWORD");

                if (settingsPopup != null) {
                    settingsPopup.dismiss();
                }

                // Picking a password style only dismisses the popup and shows a toast.
                Toast.makeText(context, context.getResources().getString(R.string.chang_password_toast_test), Toast.LENGTH_LONG).show();

                break;
            }
            case R.id.close_password_text: {//关闭密码

                // The prompt is saved before it is replaced so setCloseMode can restore it. Close
                // mode takes effect only when a later unlock goes through the broadcast branch.
                previousEnterText = enterPasscode.getText().toString();
                enterPasscode.setText(context.getResources().getString(R.string.close_password_notiation));
                closeMode = true;

                if (settingsPopup != null) {
                    settingsPopup.dismiss();
                }

                break;
            }
            case R.id.forget_password_text: {//忘记密码
                showRecovery();

                if (settingsPopup != null) {
                    settingsPopup.dismiss();
                }

                break;
            }
            default:
                break;
        }
    }

    private void logEvent(String event) {
        // The event name is passed to LockScreenManager as the message package, and the messages
        // are then refreshed.
        LockScreenManager.getInstance(context).setMessagePackage(event);
        LockScreenManager.getInstance(context).refreshMessages();
    }

    private void resetView() {
        // Returns to the main lock UI. Clearing both fields fires afterTextChanged, which also
        // resets both notices.
        setViewVisibility(VISIBLE);
        if (lockStore.getBoolean("AUTO_START_DIY", false)) {
            passwordStyleLayout.setVisibility(View.INVISIBLE);
        } else {
            passwordQuestionLayout.setVisibility(View.INVISIBLE);

        }
        securityEntry.setText("");
        passwordEntry.setText("");
        passwordLayout.setVisibility(View.INVISIBLE);
        securityLayout.setVisibility(View.INVISIBLE);
        mode = 0;
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of passwordEntry also serves securityEntry, because both belong to this
        // view's window.
        manager.hideSoftInputFromWindow(passwordEntry.getWindowToken(), 0);
    }

    private void showRecovery() {
        // With a non-empty stored question, the security-answer panel is shown. Otherwise
        // ACTION_GOOGLE is broadcast, but only when a network is available; without one, nothing
        // visible happens.
        if (!TextUtils.isEmpty(lockStore.getUnlockQuestion())) {
            this.setViewVisibility(View.INVISIBLE);
            if (lockStore.getBoolean("AUTO_START_DIY", false)) {
                passwordStyleLayout.setVisibility(View.INVISIBLE);
            } else {
                passwordQuestionLayout.setVisibility(View.INVISIBLE);
            }
            securityLayout.setVisibility(View.VISIBLE);
        } else {
            if (CommonUtils.isNetworkAvailable(context)) {
                Intent i = new Intent("ACTION_GOOGLE");
                i.setPackage(context.getPackageName());
                context.sendBroadcast(i);
            }
        }
    }

    private void showTemporaryMessage(final TextView view, final int messageId) {
        // Whatever messageId is passed, the view first shows the network-unavailable text;
        // messageId is the text it switches back to after 3000 ms.
        view.setText(R.string.network_unavailable);
        shakeView(view);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setText(messageId);
            }
        }, 3000);
    }

    private void verifyAnswer() {
        String entry = securityEntry.getText().toString();
        if (!TextUtils.isEmpty(entry)) {
            // Comparison uses String.equals, so it is exact and case-sensitive: "Blue" does not
            // match "blue".
            if (lockStore.getUnlockQuestion().equals(entry)) {
                unlockApp();
                launchPasswordSetter();
            } else {
                securityNotice.setText(R.string.answer_wrong);
            }
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding is applied to lockLayout rather than to this view; calls made before initViews
        // has found lockLayout are dropped.
        if (lockLayout == null) {
            return;
        }
        lockLayout.setPadding(left, top, right, bottom);
    }

    public void setEnterViewVisibility(int visibility) {
        if (enterPasscode != null) {
            this.enterPasscode.setVisibility(visibility);
        }
    }

    public void setViewVisibility(int visibility) {
        if (lockLayout != null) {
            this.lockLayout.setVisibility(visibility);
        }
    }

    public void setShowForgetPassword(boolean isForgetPassword) {
        this.showForgetPassword = isForgetPassword;
    }

    protected void refreshLockScreen() {
        LockScreenManager.getInstance(getContext()).onScreenEnter();
    }

    public boolean isCloseMode() {
        return closeMode;
    }

    public void setCloseMode(boolean closeMode) {
        this.closeMode = closeMode;
        // The saved prompt is restored on any call, whether true or false, once the close-password
        // item has saved it.
        if (enterPasscode != null && previousEnterText != null) {
            enterPasscode.setText(previousEnterText);
        }
    }
}
