package com.valrator.lockscreen.locker.theme.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.theme.view.AnimatedTopLayout;

/**
 * "Theme applied" page shown after a theme's style and password are saved: its animated header
 * plays once, and its back arrow closes the page.
 */
public class ApplySuccessActivity extends BaseLockActivity2 implements AnimatedTopLayout.AnimationEndListener {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ApplySuccessActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_success);
        AnimatedTopLayout header = (AnimatedTopLayout) findViewById(R.id.apply_success_header);
        header.setOnAnimationListener(this);
        header.startAnimation();
    }

    /** The header stays in its result size; nothing else follows on this page. */
    @Override
    public void onAnimationFinished() {
    }
}
