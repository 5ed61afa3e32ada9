package com.valrator.lockscreen.locker.activity.password.pattern;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.activity.password.pattern.download.OnlinePattern;

/**
 * Large preview of one online pattern (EXTRA_PATTERN_INFO): its title and preview picture.
 */
public class LockPatternPreviewActivity extends BaseLockActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern_preview);
        setupToolbar();
        OnlinePattern pattern = (OnlinePattern) getIntent().getSerializableExtra("EXTRA_PATTERN_INFO");
        if (pattern != null) {
            ((TextView) findViewById(R.id.title)).setText(pattern.getTitle());
            Glide.with(this).load(pattern.getPreview()).into((ImageView) findViewById(R.id.icon));
        }
    }
}
