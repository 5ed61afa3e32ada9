/*
 * Offers two feedback actions. One copies a fixed account text to the clipboard and confirms with
 * a toast; the other passes a messaging app's package name to LockerUtils.launchAppOrSettings.
 */
package com.valrator.lockscreen.locker.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.LockerUtils;

public class LineFeedbackActivity extends BaseLockActivity2 implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_feedback);
        findViewById(R.id.copy_line_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip has a null label, and the fixed text below replaces whatever the
                // primary clip held.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, "example_account");
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(LineFeedbackActivity.this, getString(R.string.feedback_line_copyed), Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.enter_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LockerUtils decides whether the app or a settings screen opens; this call only
                // passes the package name.
                LockerUtils.launchAppOrSettings(LineFeedbackActivity.this, "jp.naver.line.android");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
