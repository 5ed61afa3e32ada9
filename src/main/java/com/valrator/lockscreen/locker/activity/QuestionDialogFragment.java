/*
 * Non-cancelable dialog where the user picks an entry of confirm_questions on a wheel and types
 * text; Save stores the text through setUnlockQuestion and the wheel index through
 * setUnlockPosition. Cancel closes without saving, and Save closes only when the text is
 * non-empty. Any dismissal clears FIRST_UNLOCK_QUESTION. With flag 1 the host activity is told,
 * and the two theme activities also open ApplySuccessActivity and finish with RESULT_OK. It must
 * be built through newInstance because onCreate reads getArguments().
 */
package com.valrator.lockscreen.locker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.theme.LockNumberPasswordThemeActivity;
import com.valrator.lockscreen.locker.activity.theme.LockPatternPasswordThemeActivity;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.theme.activity.ApplySuccessActivity;
import com.valrator.lockscreen.locker.ztui.WheelView;

import java.util.Arrays;

public class QuestionDialogFragment extends DialogFragment {
    private int selectedIndex;
    private AppPrefs questionPrefs;
    private BasedPrefs appPrefs;
    private Activity activity;

    /**
     * Flag 1 enables the host callback on dismissal; any other value only clears the first-run
     * preference.
     */
    public static QuestionDialogFragment newInstance(int dialogFlag) {
        QuestionDialogFragment fragment = new QuestionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("QUESTION_DIALOG_FLAG", dialogFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    private int dialogFlag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogFlag = getArguments().getInt("QUESTION_DIALOG_FLAG", 0);
        // Back presses and taps outside are ignored, so only the Cancel and Save buttons close the
        // dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        questionPrefs = new AppPrefs(LockerApplication.getInstance());
        appPrefs = new BasedPrefs(LockerApplication.getInstance());
        activity = getActivity();

        final String[] questionList = getResources().getStringArray(R.array.confirm_questions);
        // The stored position is read as one-based and 0 is treated as 1: stored 3 selects wheel
        // item 2, stored 0 selects item 0.
        selectedIndex = questionPrefs.getUnlockPosition();
        if (0 == selectedIndex) {
            selectedIndex = 1;
        }

        View wheelView = LayoutInflater.from(getActivity())
                .inflate(R.layout.wheel_view, null);

        final EditText editText = (EditText) wheelView.findViewById(R.id.ed_q);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() == 0) {
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        WheelView wv = (WheelView) wheelView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(1);
        wv.setItems(Arrays.asList(questionList));
        wv.setSeletion(selectedIndex - 1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Keeps the index exactly as the wheel reports it, and Save stores that value
                // unchanged.
                QuestionDialogFragment.this.selectedIndex = selectedIndex;
            }
        });

        ((Button) wheelView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((Button) wheelView.findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = editText.getText().toString();
                // Empty text shows a toast and keeps the dialog open, so nothing is saved.
                if (!TextUtils.isEmpty(question)) {
                    questionPrefs.setUnlockQuestion(question);
                    questionPrefs.setUnlockPosition(selectedIndex);
                    dismiss();
                } else {
                    Toast.makeText(activity, getString(R.string.settings_question_emplty_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The inflated view carries its own Cancel and Save buttons, so the builder adds none.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(wheelView).create();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared on every dismissal, including Cancel, so the first-run flag is gone even when
        // nothing was saved.
        appPrefs.putBoolean("FIRST_UNLOCK_QUESTION", false);
        // activity is captured in onCreateDialog, so it is null if the dialog was never created.
        if (dialogFlag == 1 && activity != null) {
            // MainActivity is only notified and keeps running; the theme activities are finished
            // below.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onQuestionDialogDismissed();
            } else if (activity instanceof LockPatternPasswordThemeActivity) {
                ((LockPatternPasswordThemeActivity) activity).onQuestionDialogDismissed();
                ApplySuccessActivity.start(activity);
                Intent intent = activity.getIntent();
                // The activity's own launch intent goes back as the result data.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (activity instanceof LockNumberPasswordThemeActivity) {
                ((LockNumberPasswordThemeActivity) activity).onQuestionDialogDismissed();
                ApplySuccessActivity.start(activity);
                Intent intent = activity.getIntent();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }
}
