/*
 * Builds a lock-screen panel whose header fades in as the content below it scrolls. After
 * inflation it looks up the header and spacer views, sizes the status-bar spacer and links scroll
 * progress to the header and timer fades. Each window focus change sets the scroll area's top
 * offset and the timer's top padding from the spacer and header heights. Clicks first pass a
 * shared 800 ms throttle. The back button collapses an expanded header, or otherwise calls
 * onScreenEnter on LockScreenManager.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherInfo;
import com.valrator.lockscreen.locker.tracking.AppActions;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;

public class RightCellLayout extends LockScreenFrameLayout implements View.OnClickListener {
    /**
     * Static, so one timestamp throttles clicks across every instance of this layout.
     */
    private static long lastClickTime;

    private View headBg;
    private View weatherStatusBar;
    private RelativeLayout headView;
    private ImageView headBack;
    private TextView headSoloNews;
    private ImageView headSetting;
    private LinearLayout weatherTimerLayout;
    private HeaderScrollView scrollableLayout;

    private int statusBarHeight;

    private AppActions weatherConfig;
    private WeatherInfo weatherHelper;

    public RightCellLayout(Context context) {
        this(context, null);
    }

    public RightCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFields();
    }

    private void initFields() {
        // Provisional only: onFinishInflate recomputes this from the hide-status-bar preference.
        statusBarHeight = ScreenSize.getInstance().statusBarHeight;

        weatherConfig = AppActions.getInstance(context);
        weatherHelper = LockerApplication.sWeatherManager;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headBg = findViewById(R.id.head_bg);
        weatherStatusBar = findViewById(R.id.weather_status_bar);
        headView = (RelativeLayout) findViewById(R.id.head_view);
        headBack = (ImageView) findViewById(R.id.head_back);
        headSoloNews = (TextView) findViewById(R.id.head_solo_news);
        headSetting = (ImageView) findViewById(R.id.head_setting);

        // These start fully transparent, so the header shows only once scrolling begins.
        weatherStatusBar.setAlpha(0);
        headBg.setAlpha(0);
        headSoloNews.setAlpha(0);

        headBack.setOnClickListener(this);
        headSetting.setOnClickListener(this);

        // With the status bar hidden, the spacer is 0 px, except on Samsung from API 23 where
        // the status bar height is kept.
        if (NotifyPrefs.getBoolean("HIDE_STATUS_BAR", false)) {
            if (CommonUtils.isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusBarHeight = ScreenSize.getInstance().statusBarHeight;
            } else {
                statusBarHeight = 0;
            }
        } else {
            statusBarHeight = ScreenSize.getInstance().statusBarHeight;
        }

        // Changing the height field alone does not re-measure the view; passing the params back
        // through setLayoutParams does.
        weatherStatusBar.getLayoutParams().height = statusBarHeight;
        weatherStatusBar.setLayoutParams(weatherStatusBar.getLayoutParams());

        weatherTimerLayout = (LinearLayout) findViewById(R.id.weather_timer_rLyt);
        scrollableLayout = (HeaderScrollView) findViewById(R.id.scrollable_rLyt);

        // Fades the header in and the timer out as the content scrolls.
        scrollableLayout.setOnScrollListener(new HeaderScrollView.OnScrollListener() {

            @Override
            public void onScrolled(int currentY, int maxY) {
                // Scroll progress from 0 to 1; with currentY 150 and maxY 300 the header reaches
                // alpha 0.5, the timer 0.5, and the timer moves down 75 px through integer
                // halving.
                float offset = currentY * 1.0f / maxY;
                headBg.setAlpha(offset);
                weatherStatusBar.setAlpha(offset);
                headSoloNews.setAlpha(offset);
                weatherTimerLayout.setAlpha(1.0f - offset);
                weatherTimerLayout.setTranslationY(currentY / 2);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The header height is read here because it is only known after layout, and this runs on
        // every focus gain or loss; a 72 px spacer plus a 168 px header gives 240 px for both the
        // offset and the padding.
        scrollableLayout.setTopOffset(statusBarHeight + headView.getHeight());
        weatherTimerLayout.setPadding(0, statusBarHeight + headView.getHeight(), 0, 0);
    }

    public boolean isHeaderExpanded() {
        return scrollableLayout.isExpanded();
    }

    public void collapseHeader() {
        scrollableLayout.reset();
    }

    @Override
    public void onClick(View v) {
        if (isRapidClick()) return;
        switch (v.getId()) {
            case R.id.head_setting:
                openActivity("com.valrator.lockscreen.locker.activity.plugin.WeatherSettingActivity");
                break;
            case R.id.head_back:
                if (isHeaderExpanded()) {
                    collapseHeader();
                } else {
                    LockScreenManager.getInstance(context).onScreenEnter();
                }
                break;
        }
    }

    private void openActivity(String name) {
        // Opens nothing directly: it stores the class name as LockScreenManager's message package
        // and then asks it to refresh messages.
        LockScreenManager.getInstance(context).setMessagePackage(name);
        LockScreenManager.getInstance(context).refreshMessages();
    }


    private boolean isRapidClick() {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        // Rejected clicks do not move lastClickTime; clicks at 1000, 1500 and 1900 ms give
        // intervals of 500 (rejected) and 900 (accepted). An interval of zero or less, such as the
        // same millisecond or a clock set back, is accepted.
        if (0 < interval && interval < 800) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
