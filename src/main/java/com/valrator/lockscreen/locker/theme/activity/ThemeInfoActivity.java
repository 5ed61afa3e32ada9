package com.valrator.lockscreen.locker.theme.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.activity.lockstyle.online.ThemeDownloader;
import com.valrator.lockscreen.locker.utils.GooglePlayOpener;

/**
 * One online theme: its cover and name, and a button that gets it. A theme zip is downloaded
 * (the Styles tab saves and lists it when the download completes); any other link, such as a
 * store page, is opened.
 */
public class ThemeInfoActivity extends BaseLockActivity2 implements View.OnClickListener {
    private String url;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_info);
        setupToolbar();
        url = getIntent().getStringExtra("home.solo.theme.extra.URL");
        name = getIntent().getStringExtra("home.solo.theme.extra.NAME");
        ((TextView) findViewById(R.id.theme_name)).setText(name);
        String cover = getIntent().getStringExtra("home.solo.theme.extra.cover_img");
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(this).load(cover)
                    .into((ImageView) findViewById(R.id.theme_cover));
        }
        View getButton = findViewById(R.id.theme_get);
        getButton.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        getButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (url.endsWith(".zip")) {
            new ThemeDownloader(getApplicationContext()).startDownload(0, url, name);
        } else {
            GooglePlayOpener.openUrl(this, url, true);
        }
        finish();
    }
}
