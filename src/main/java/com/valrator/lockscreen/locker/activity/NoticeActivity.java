package com.valrator.lockscreen.locker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;

/**
 * A tip shown on top of the system settings page opened with it (EXTRA_NOTICE_KEY
 * "SKIP_SCREEN_LOCK": how to turn the system screen lock off). A tap closes it.
 */
public class NoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView notice = new TextView(this);
        if ("SKIP_SCREEN_LOCK".equals(getIntent().getStringExtra("EXTRA_NOTICE_KEY"))) {
            notice.setText(R.string.notice_skip_screen_lock);
        }
        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(notice);
    }
}
