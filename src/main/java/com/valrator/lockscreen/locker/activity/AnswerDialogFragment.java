/*
 * Shows a verification dialog that cannot be cancelled. It asks either for the backup password
 * (flag 1) or for the answer to the stored security question (any other flag). On success it
 * notifies the hosting activity and opens the pattern or number password setup screen that matches
 * the saved style. newInstance stores the flag in the arguments, onCreate reads it, onCreateDialog
 * loads the preference stores and builds the dialog, and onShow replaces the OK handler so that a
 * wrong answer keeps the dialog open. In question mode, when a Google account is present, a
 * sign-in link lets the user verify through AccountManager instead, and both paths end in
 * launchPasswordSetup.
 */
package com.valrator.lockscreen.locker.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.watcher.GoogleLoginWatcher;

public class AnswerDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    private Activity activity;
    private AlertDialog dialog;
    private EditText answerInput;
    private PasswordChecker unlockChecker;
    private AppPrefs securityStore;
    private SharedPrefStore unlockSettings;
    private BasedPrefs prefs;
    /**
     * 1 selects backup-password mode; any other value, including the default 0 when the argument
     * is missing, selects security-question mode.
     */
    private int dialogFlag;
    private int passwordStyle;
    private int unlockStyle;
    /**
     * When true, checkAnswer also accepts a time-based answer in backup-password mode; it is read
     * from the TIME_BACKUP preference in onCreateDialog.
     */
    private boolean timeBackup = false;
    /**
     * Value reported to AnswerListener.onPasswordVerified after a successful check; nothing in
     * this class assigns it, so it keeps its default of 0.
     */
    private int answerIndex;

    /**
     * Creates the dialog with the given flag in its arguments
     *
     * @return the instance
     */
    public static AnswerDialogFragment newInstance(int flag) {
        AnswerDialogFragment df = new AnswerDialogFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate, where a missing key falls back to 0, which
        // means question mode.
        bundle.putInt("ANSWER_DIALOG_FLAG", flag);
        df.setArguments(bundle);
        return df;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        dialogFlag = getArguments().getInt("ANSWER_DIALOG_FLAG", 0);
        // Together with the builder's setCancelable(false), this stops back presses and outside
        // touches from closing the dialog; only the buttons or the sign-in link close it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The stores are created here rather than in onCreate, so each dialog build reads the
        // current preference values.
        securityStore = new AppPrefs(LockerApplication.getInstance());
        unlockSettings = SharedPrefStore.getInstance(LockerApplication.getInstance());
        prefs = new BasedPrefs(LockerApplication.getInstance());
        unlockChecker = new PasswordChecker(LockerApplication.getInstance());
        timeBackup = prefs.getBoolean("TIME_BACKUP", false);

        // Captured so that launchPasswordSetup knows which setup screen to open; the Google path
        // reloads both values before launching.
        passwordStyle = unlockSettings.getInt("UNLOCK_PASSWORD_STYLE");
        unlockStyle = unlockSettings.getInt("UNLOCK_STYLE");

        String message;
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.view_answer, null);
        TextInputLayout tilPwd = (TextInputLayout) content.findViewById(R.id.dialog_til_pwd);
        TextView tvSignIn = (TextView) content.findViewById(R.id.sign_in_google);
        answerInput = tilPwd.getEditText();

        tilPwd.setHint(getString(R.string.setting_dialog_answer));
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the message differs between modes here; the sign-in link is wired up only in the
        // question branch.
        if (dialogFlag == 1) {
            message = getString(R.string.backup_password);
        } else {
            String[] questions = getResources().getStringArray(R.array.confirm_questions);
            // The stored position is 1-based, and 0 means no question was chosen, so 0 is mapped
            // to the first question. Example: position 3 shows questions[2], and position 0 shows
            // questions[0].
            int idx = securityStore.getUnlockPosition();
            // means default question
            idx = (idx == 0) ? 1 : idx;
            message = questions[idx - 1];

            // The sign-in alternative is offered only in question mode, and only when a Google
            // account is found on the device; otherwise the link stays in its layout state.
            if (GoogleLoginWatcher.getGoogleAccount(getActivity()) != null) {
                tvSignIn.setVisibility(View.VISIBLE);
                tvSignIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before verification starts, because the result arrives
                        // later in the AccountManager callback and not in this click handler.
                        dialog.dismiss();
                        // verify with the Google account
                        confirmGoogleCredentials(getActivity());
                    }
                });
            }
        }

        // Both buttons get null listeners here and onShow installs the real ones. A listener given
        // to the builder would close the dialog on every click, even after a wrong answer.
        dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setCancelable(false)
                .setTitle(getString(R.string.security_authentication))
                .setPositiveButton(getString(R.string.btn_ok), null)
                .setNegativeButton(R.string.btn_cancel, null)
                .setMessage(message)
                .create();

        // onShow runs once the buttons exist, which is the earliest point at which getButton
        // returns them.
        dialog.setOnShowListener(this);

        return dialog;
    }

    /**
     * Asks AccountManager to re-verify the Google account's credentials; the context is cast to
     * Activity for the system prompt, so it must be one. Only a result bundle whose booleanResult
     * is true leads on. A cancelled or failed check, or any exception from getResult, is swallowed
     * and nothing happens.
     */
    public void confirmGoogleCredentials(Context activity) {
        AccountManager am = AccountManager.get(activity);
        Account googleAccount = GoogleLoginWatcher.getGoogleAccount(activity);
        if (googleAccount != null) {
            am.confirmCredentials(googleAccount, null, (Activity) activity, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle result = future.getResult();
                        if (result != null && result.getBoolean("booleanResult")) {
                            //Google校验成功
                            unlockSettings = SharedPrefStore.getInstance(LockerApplication.getInstance());
                            unlockChecker = new PasswordChecker(LockerApplication.getInstance());
                            passwordStyle = unlockSettings.getInt("UNLOCK_PASSWORD_STYLE");
                            unlockStyle = unlockSettings.getInt("UNLOCK_STYLE");
                            launchPasswordSetup();
                        }
                    } catch (Exception e) {
                    }
                }
            }, null);
        }
    }

    /**
     * Runs after either verification path succeeds. It first notifies the host activity, then
     * opens the setup screen for the saved password style, but only if a password of that kind
     * already exists. If neither the pattern nor the number case holds, or the router returns no
     * intent, nothing is launched.
     */
    private void launchPasswordSetup() {
        try {
            // 回调
            AnswerListener listener = (AnswerListener) getActivity();
            if (listener != null) {
                listener.onPasswordVerified(answerIndex);
            }
        } catch (ClassCastException e) {
            // The listener is not handled
        }

        if (LockStyleRouter.isPatternPasswordStyle(passwordStyle) && unlockChecker.hasPatternPassword()) {
            Intent intent = LockStyleRouter.createPPatternPasswordIntent(LockerApplication.getInstance(), unlockStyle);
            if (intent != null) {
                // The intent is started from the application context rather than from an activity,
                // so the new-task flag is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("PASSWORD_SET_TITLE", true);
                LockerApplication.getInstance().startActivity(intent);
            }
        } else if (LockStyleRouter.isNumberPasswordStyle(passwordStyle) && unlockChecker.hasNumberPassword()) {
            Intent intent = LockStyleRouter.createGNumberPasswordIntent(LockerApplication.getInstance(), unlockStyle);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("PASSWORD_SET_TITLE", true);
                LockerApplication.getInstance().startActivity(intent);
            }
        }
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        // If the fragment has no activity, the buttons keep the builder's default behaviour of
        // simply closing the dialog.
        if (activity != null) {
            Button ok = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
            ok.setTextColor(getResources().getColor(R.color.md_dialog_ok_button));
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Empty input gets its own tip. Non-empty input is checked, and only a match
                    // closes the dialog and continues; a mismatch shows a tip and leaves the
                    // dialog open for another try.
                    String tmpAnswer = answerInput.getText().toString();
                    if (!TextUtils.isEmpty(tmpAnswer)) {
                        if (checkAnswer(tmpAnswer)) {
                            dialog.dismiss();
                            launchPasswordSetup();
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.settings_question_wrong_tip),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.settings_question_emplty_tip),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            Button cancel = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
            cancel.setTextColor(getResources().getColor(R.color.md_dialog_cancel_button));
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; the listener is not notified and no setup
                    // screen starts.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Backup mode passes if the stored backup password matches, or, when TIME_BACKUP is on, if
     * LockerUtils.isTimeMatching accepts the text. Question mode needs an exact, case-sensitive
     * match with the stored answer, so "Paris" and "paris" differ.
     */
    private boolean checkAnswer(String answer) {
        boolean pass = false;
        if (dialogFlag == 1) {
            // backup password
            if (unlockChecker.checkBackupPassword(answer)
                    || (timeBackup && LockerUtils.isTimeMatching(LockerApplication.getInstance(), answer))) {
                pass = true;
            }
        } else {
            String anw = securityStore.getUnlockQuestion();
            pass = anw.equals(answer);
        }
        return pass;
    }

    /**
     * Handle the activity's interaction
     *
     */
    public interface AnswerListener {

        /**
         * Called on the host activity before the setup screen starts, after either the typed
         * answer or the Google check succeeds.
         */
        void onPasswordVerified(int idx);
    }
}
