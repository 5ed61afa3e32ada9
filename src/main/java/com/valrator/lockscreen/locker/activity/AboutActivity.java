package com.valrator.lockscreen.locker.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.SystemUtils;

/**
 * The side menu's "about" page: the app's name and version.
 */
public class AboutActivity extends BaseLockActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.about_version, SystemUtils.getVersionName(this)));
    }
}
