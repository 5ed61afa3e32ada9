package com.valrator.lockscreen.locker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.MiuiUtils;

/**
 * Guide to the permission the lock screen needs on MIUI and Samsung (drawing over other apps).
 * SHOW_TITLE shows the "ready" title; with SHOW_LOCKER the locker is turned on as soon as the
 * permission is granted.
 */
public class SetMIUIActivity extends BaseLockActivity2 implements View.OnClickListener {

    private boolean showLocker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_miui);
        showLocker = getIntent().getBooleanExtra("SHOW_LOCKER", false);
        findViewById(R.id.set_miui_title).setVisibility(
                getIntent().getBooleanExtra("SHOW_TITLE", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.set_miui_open).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showLocker && MiuiUtils.canShowOverlay(this)) {
            enableLocker();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (MiuiUtils.isMiuiDevice()) {
                MiuiUtils.openPermissionEditor(this);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
            }
        } catch (Exception e) {
            MiuiUtils.openAppSettings(this, getPackageName());
        }
    }
}
