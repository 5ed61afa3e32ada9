/*
 * Previews the number lock style and applies it when the apply button is tapped.
 * onSelectionChanged writes the number-style values into lockerConfig and the preferences. Then,
 * if the stored password type differs, launchVerifyIfChanged opens a password screen; if not, the
 * settings are applied, the success screen starts and the activity finishes.
 */
package com.valrator.lockscreen.locker.activity.theme;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.theme.activity.ApplySuccessActivity;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockNumberDemo;

@SuppressLint("NewApi")
public class LockNumberStyleThemeActivity extends BaseLockActivity implements View.OnClickListener {

    private LockNumberDemo preview;

    private Button applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_number_style_theme);
        setupToolbar();
        this.preview = (LockNumberDemo) findViewById(R.id.preview);
        this.applyButton = (Button) findViewById(R.id.float_button_apply);

        // The preview shows as many digits as the stored length, in non-verify mode.
        this.preview.setPasswordDigit(unlockStyleStore.getInt("UNLOCK_PASSWORD_DIGIT"));
        this.preview.setVerify(false);
        this.preview.setMyView(1.0f);
        this.applyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.float_button_apply:
                onSelectionChanged();
                break;
        }
    }

    /**
     * Sets the number-style values 1000, 2 and 1 and their preferences before deciding whether a
     * password screen is needed first.
     */
    @Override
    protected void onSelectionChanged() {

        lockerConfig.digitShapeResId = 1000;
        lockerConfig.unlockStyle = 2;
        lockerConfig.unlockPasswordStyle = 1;

        appPreferences.putInt("DIGIT_COLOR", lockerConfig.digitColor);
        appPreferences.putInt("DIGIT_SHAPE_RESID", lockerConfig.digitShapeResId);
        appPreferences.putInt("applock_theme_applay_password_color", appPreferences.getInt("applock_theme_preview_password_color", 16777215));
        preview.applyScale();
        // Settings are applied here only when no password screen was requested.
        if (!launchVerifyIfChanged()) {
            applyLockSettings();
            ApplySuccessActivity.start(LockNumberStyleThemeActivity.this);
            finish();
        }
    }


    // Returns true when the stored password type differs and a password screen is requested instead.
    private boolean launchVerifyIfChanged() {
        boolean launch = true;
        int unlockPasswordStyle = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");
        // Compares the password style just set, 1, with the stored one; a different stored value
        // means a new password must be set through the screen from createThemePasswordIntent.
        if (lockerConfig.unlockPasswordStyle != unlockPasswordStyle) {
            Intent intent = LockStyleRouter.createThemePasswordIntent(this,lockerConfig.unlockStyle);
            // When no intent is returned, launch stays true, so onSelectionChanged neither applies
            // the settings nor finishes.
            if (intent != null) {
                startActivityForResult(intent, 1);
            }
        } else {
            launch = false;
        }


        return launch;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the preview's bitmaps; the null check covers a destroy that happens before
        // onCreate assigns preview.
        if (preview != null) preview.recycleBitmaps();
    }

}
