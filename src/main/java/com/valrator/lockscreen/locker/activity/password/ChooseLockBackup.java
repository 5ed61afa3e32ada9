/*
 * Lets the user set a backup password by typing it twice and then offers to email it. Every edit
 * of the entry field runs updateButtonState through the TextWatcher callbacks, which sets the
 * header and enables the positive button according to the current stage. submitEntry moves the
 * stage from Introduction to NeedToConfirm; on a match it saves the password through
 * PasswordChecker and opens the send dialog, and on a mismatch it moves to ConfirmWrong, which the
 * next edit turns back into NeedToConfirm. The result stays RESULT_CANCELED unless one of the
 * dialog's buttons is pressed. A separate switch stores the TIME_BACKUP flag.
 */
package com.valrator.lockscreen.locker.activity.password;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.PasswordChecker;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

@SuppressWarnings("deprecation")
public class ChooseLockBackup extends BaseLockActivity2 implements
        TextWatcher, OnClickListener, TextView.OnEditorActionListener {

    /**
     * Inclusive length bounds, checked only in the Introduction stage: 4 characters pass, while 3
     * or 13 keep the button disabled.
     */
    private int minLength = 4;

    private int maxLength = 12;

    /**
     * Introduction takes the first entry, NeedToConfirm takes the repeat, and ConfirmWrong marks a
     * repeat that did not match until the user edits it.
     */
    protected enum BackupStage {
        Introduction, NeedToConfirm, ConfirmWrong
    }

    private BackupStage stage = BackupStage.Introduction;

    private Button cancelButton;
    private Button positiveButton;
    private TextView headerText;
    private TextView passwordEntry;
    private SwitchButton timeBackupSwitch;
    private BasedPrefs preferences;
    private RelativeLayout timePasscodePick;

    /**
     * Holds the first entry until the repeat is compared against it; after a match it is also
     * formatted into the email body.
     */
    private String firstPassword;
    private PasswordChecker passwordSaver;
    private ScreenSize displayUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_lock_backup);

        displayUtils = ScreenSize.getInstance();

        passwordSaver = new PasswordChecker(this);
        preferences = new BasedPrefs(this);

        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        positiveButton = (Button) findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(this);
        // The button starts disabled, in the no-click colour, until updateButtonState sees a
        // length within the bounds.
        positiveButton.setBackgroundResource(R.color.btn_ok_noclick_normal);
        positiveButton.setTextColor(Color.WHITE);
        positiveButton.setEnabled(false);

        passwordEntry = (TextView) findViewById(R.id.password_entry);
        passwordEntry.setOnEditorActionListener(this);
        passwordEntry.addTextChangedListener(this);

        headerText = (TextView) findViewById(R.id.headerText);

        timeBackupSwitch = (SwitchButton) findViewById(R.id.time_backup);
        // The switch shows the stored flag, and the listener writes every change back, including
        // changes made in code by onClick on time_backup_layout.
        timeBackupSwitch.setChecked(preferences.getBoolean("TIME_BACKUP", false));
        timeBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                preferences.putBoolean("TIME_BACKUP", arg1);
            }
        });

        timePasscodePick = (RelativeLayout) findViewById(R.id.time_passcode_pick);

        findViewById(R.id.time_backup_layout).setOnClickListener(this);
        final View rootView = findViewById(R.id.root);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Hide the time passcode option while the soft keyboard takes up the screen
                        int heightDiff = rootView.getRootView()
                                .getHeight() - rootView.getHeight();
                        // The threshold scales with density: at density 2.0 the option hides once
                        // the window is more than 200 pixels taller than the root view.
                        if (heightDiff > 100 * displayUtils.density) {
                            timePasscodePick.setVisibility(View.GONE);
                        } else {
                            timePasscodePick.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Cancel, back, or finishing without a saved password leaves this result for the caller.
        setResult(RESULT_CANCELED);
    }

    /**
     * Always goes through updateButtonState so the button matches the new stage.
     */
    protected void setStage(BackupStage stage) {
        this.stage = stage;
        updateButtonState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.time_backup_layout:
                // Toggling through the switch lets its listener persist the new value, and that
                // listener keeps the preference and the switch in step.
                if (preferences.getBoolean("TIME_BACKUP", false)) {
                    timeBackupSwitch.setChecked(false);
                } else {
                    timeBackupSwitch.setChecked(true);
                }
                break;
            case R.id.cancel_button:
                finish();
                break;
            case R.id.positive_button:
                submitEntry();
                break;
            case R.id.btn_no_send:
                // The password is already saved, so declining the email still counts as success.
                setResult(RESULT_OK);
                sendDialog.dismiss();
                finish();
                break;
            case R.id.btn_send:
                // With an empty address no email is started, but the dialog still closes and the
                // activity still finishes with RESULT_OK below.
                if (!TextUtils.isEmpty(sendEmailView.getText())) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // Builds a mailto URI from the typed address, and the body string is
                        // filled with firstPassword.
                        intent.setData(Uri.parse("mailto:"
                                + sendEmailView.getText()));
                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                this.getString(R.string.backup_subject));
                        intent.putExtra(Intent.EXTRA_TEXT,
                                this.getString(R.string.backup_text,
                                        firstPassword));
                        // Stores the address so showSendBackupDialog can prefill it next time.
                        new AppPrefs(this).putString("BACKUP_EMAIL",
                                sendEmailView.getText().toString());
                        sendDialog.dismiss();
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                // Reached whether or not the email intent was started, so this button always ends
                // the flow with RESULT_OK.
                sendDialog.dismiss();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // IME_NULL covers the Enter key from a hardware keyboard, so Enter, Done and Next all
        // submit; returning true stops the editor's default action.
        if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE)
                || (actionId == EditorInfo.IME_ACTION_NEXT)) {
            submitEntry();
            handled = true;
        }
        return handled;
    }

    private void submitEntry() {
        String entry = passwordEntry.getText().toString();
        // An empty entry is ignored in every stage.
        if (TextUtils.isEmpty(entry)) {
            // NOP
        } else if (stage == BackupStage.Introduction) {
            // setStage runs while the old text is still present and briefly enables the button;
            // the setText("") that follows triggers afterTextChanged with length 0, which disables
            // it again.
            firstPassword = entry;
            setStage(BackupStage.NeedToConfirm);
            passwordEntry.setText("");
            positiveButton.setText(R.string.btn_ok);
            positiveButton.setBackgroundResource(R.drawable.button_ok_selector);
            headerText
                    .setText(R.string.lockbackup_confirm_your_backup_header);

        } else if (stage == BackupStage.NeedToConfirm) {
            // Exact, case-sensitive comparison with the first entry.
            if (firstPassword.equals(entry)) {
                // save it

                passwordSaver.saveBackupPassword(entry);
                Toast.makeText(
                        this,
                        R.string.lockbackup_password_set_toast,
                        Toast.LENGTH_LONG).show();
                showSendBackupDialog();
            } else {
                // The mismatched text stays in the field.
                setStage(BackupStage.ConfirmWrong);
                headerText
                        .setText(R.string.lockbackup_confirm_passwords_dont_match);
                CharSequence tmp = passwordEntry.getText();
                if (tmp != null) {
                    // Selecting the whole entry means the next typed character replaces it.
                    Selection.setSelection((Spannable) tmp, 0, tmp.length());
                }
            }
        }
    }

    /**
     * In Introduction, the length decides the header and the button; for example "abc" shows the
     * too-short message with 4 and disables the button. In the other stages, any non-empty text
     * enables the button. NeedToConfirm then forces the confirm header, while ConfirmWrong keeps
     * the mismatch header.
     */
    private void updateButtonState() {
        int length = passwordEntry.getText().toString().length();
        boolean valid = length > 0;
        if (stage == BackupStage.Introduction) {
            if (length > 0) {
                if (length < minLength) {
                    // Too short
                    String message = getString(
                            R.string.lockbackup_too_short, minLength);
                    headerText.setText(message);
                    positiveButton.setBackgroundResource(R.color.btn_ok_noclick_normal);
                    positiveButton.setTextColor(Color.WHITE);
                    positiveButton.setEnabled(false);

                } else if (length > maxLength) {
                    // Too long
                    String message = getString(
                            R.string.lockbackup_too_long, maxLength);
                    headerText.setText(message);
                    positiveButton.setBackgroundResource(R.color.btn_ok_noclick_normal);
                    positiveButton.setTextColor(Color.WHITE);
                    positiveButton.setEnabled(false);
                } else {
                    // enable
                    headerText.setText(R.string.lockbackup_press_continue);
                    positiveButton.setBackgroundResource(R.drawable.button_ok_selector);
                    positiveButton.setEnabled(true);
                }
            } else {
                // Restores the opening prompt when the field is emptied.
                headerText.setText(R.string.set_backup_password);
            }
        } else {
            positiveButton.setEnabled(valid);
        }
        // Runs after the checks above, so the confirm header wins in NeedToConfirm, and the
        // mismatch header stays untouched in ConfirmWrong.
        if (stage == BackupStage.NeedToConfirm) {
            headerText.setText(R.string.lockbackup_confirm_your_backup_header);
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Any edit after a mismatch returns to confirming. The stage is set directly because
        // updateButtonState follows anyway.
        if (stage == BackupStage.ConfirmWrong) {
            stage = BackupStage.NeedToConfirm;
        }
        updateButtonState();
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    /**
     * Both fields are set only when the send dialog is shown, and the btn_send and btn_no_send
     * branches of onClick depend on them.
     */
    private Dialog sendDialog;
    private TextView sendEmailView;

    private void showSendBackupDialog() {
        // Nothing is shown if the activity is already finishing.
        if (!isFinishing()) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.view_send_backup, null);
            // Both dialog buttons route to this activity's onClick.
            view.findViewById(R.id.btn_send).setOnClickListener(this);
            view.findViewById(R.id.btn_no_send).setOnClickListener(this);
            sendEmailView = (TextView) view.findViewById(R.id.send_email);
            sendEmailView.setText(new AppPrefs(this).getString("BACKUP_EMAIL", ""));
            sendDialog = new AlertDialog.Builder(this).setView(view).create();
            // The title feature must be requested before show.
            sendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sendDialog.show();
        }
    }

}
