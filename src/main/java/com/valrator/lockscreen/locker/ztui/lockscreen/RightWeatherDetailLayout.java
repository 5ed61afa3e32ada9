/*
 * Shows a lock-screen weather detail page with current conditions, a multi-day forecast table, a
 * collapsible forecast detail block, a collapsible timer list and a banner ad slot. The
 * constructor loads the timer store and the shared weather object and starts the banner load;
 * onFinishInflate then binds the views, sizes the status bar spacer, fills the weather views and
 * shows or hides the timer block. Pull-to-refresh and refreshWeather only re-read
 * LockerApplication.sWeatherManager and never fetch. Touch events passed to onTouch and scroll
 * callbacks from ObservableScrollView share a set of flags that fade the profile header and snap a
 * slow scroll to either the top or the header's drift height.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivia.android.mediation.sdk.common.AdDialogHelper;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerDao;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.lockscreen.news.TimerPluginSplitListBuilder;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherInfo;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.tracking.EventReporter;
import com.valrator.lockscreen.locker.utils.AppUtils;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.DebugLog;
import com.valrator.lockscreen.locker.utils.GooglePlayOpener;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.ztui.ObservableScrollView;

import java.util.List;

/**
 * Registers itself as the click, refresh, banner and scroll listener, so every callback works on
 * this one instance's fields; the scroll and touch state fields are declared lower down, next to
 * the code that uses them.
 */
public class RightWeatherDetailLayout extends UnlockLayout implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, com.talvivia.android.mediation.sdk.ads.banner.BannerCallback, ObservableScrollView.ScrollViewListener {

    private static final String TAG = RightWeatherDetailLayout.class.getSimpleName();
    /**
     * Same object as LockerApplication.sWeatherManager at the last read; re-read on every refresh,
     * and may be null, in which case the weather views are left as they are.
     */
    private WeatherInfo weatherData;
    private SwipeRefreshLayout refreshLayout;
    private ObservableScrollView scrollView;
    private TableRow dayRow;
    private TableRow dateRow;
    private TableRow iconRow;
    private TableRow maxTempRow;
    private TableRow minTempRow;
    private TextView locationText;
    private TextView updateTimeText;
    private TextView currentTemperature;
    private TextView currentText;
    private TextView todayTemperatureRange;
    private ImageView conditionImage;
    private ViewGroup profileLayout;
    private ViewGroup currentWeatherInfo;
    /**
     * Banner loader started in initialize; destroyed and set to null when the view leaves the
     * window.
     */
    private com.talvivia.android.mediation.sdk.ads.banner.BannerAd adsLoader;
    private EventReporter statsManager;
    private LinearLayout adsContainer;
    private ImageView expandButton;
    private TextView expandText;
    private TextView hideText;
    private LinearLayout forecastTable;
    /**
     * Created lazily on the first weather toggle and then reused, so each animation frame only
     * changes its height.
     */
    private LinearLayout.LayoutParams expandLayoutParams;
    private LinearLayout.LayoutParams timerLayoutParams;
    /**
     * Full height of the weather detail block, read once from R.dimen.mforecasetHeight on the
     * first toggle.
     */
    private int expandHeight;
    private LinearLayout detailLayout;
    /**
     * True until the first weather toggle, which always expands; later toggles choose a direction
     * from the block's current height.
     */
    private boolean expandFirstToggle = true;
    private TimerDao timerManager;
    /**
     * Fills timerBaseLayout and timerExpandLayout from the timer list; its getHeight() is the
     * target height when the timer block expands.
     */
    private TimerPluginSplitListBuilder timerAdapter;
    private AdDialogHelper adDialogHelper;
    private boolean timerShown;
    private LinearLayout timerLayout;
    private ImageView timerExpandButton;
    private LinearLayout timerExpandLayout;
    private TextView timerExpandText;
    private TextView timerHideText;
    /**
     * Same first-toggle rule as expandFirstToggle, applied to the timer block.
     */
    private boolean timerFirstToggle = true;
    private ViewGroup timerExpandContainer;

    /**
     * Both shorter constructors chain down to the three-argument one, so initialize runs exactly
     * once whichever constructor inflation uses.
     */
    public RightWeatherDetailLayout(Context context) {
        this(context, null);
    }

    public RightWeatherDetailLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightWeatherDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Runs before any child views exist, so only non-view state is set here; views are looked up
     * in onFinishInflate.
     */
    private void initialize(Context context) {
        // Provisional value; onFinishInflate recomputes it from the hide-status-bar setting.
        statusBarHeight = ScreenSize.getInstance().statusBarHeight;
        mTouchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        timerManager = new TimerDao(this.context.getApplicationContext());
        // Top margin of the profile header, later added to the current-info height to give the
        // scroll drift height.
        mTopMargin = this.context.getResources()
                .getDimensionPixelSize(R.dimen.item_weather_detail_weather_profile_margin_top);
        weatherData = LockerApplication.sWeatherManager;
        statsManager = EventReporter.getInstance(context);
        adsLoader = new com.talvivia.android.mediation.sdk.ads.banner.BannerAd();
        // Ad results arrive asynchronously through onBannerAdLoaded or onAdError, which may come
        // after inflation has finished.
        adsLoader.load(this.context, "YOUR_AD_PLACEMENT_ID", this);
        adDialogHelper = new AdDialogHelper(this.context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        expandButton = (ImageView) findViewById(R.id.weather_expand_btn);
        expandText = (TextView) findViewById(R.id.weather_expand_tv);
        expandText.setOnClickListener(this);
        hideText = (TextView) findViewById(R.id.weather_hide_tv);
        hideText.setOnClickListener(this);
        findViewById(R.id.weather_expand_ly).setOnClickListener(this);

        // Spacer view at the top whose height stands in for the status bar.
        statusBar = findViewById(R.id.weather_detail_status_bar);

        // With the status bar hidden, the spacer collapses to 0, except on Samsung devices from
        // API 23 up, where it keeps the status bar height.
        if (lockStore.getBoolean("HIDE_STATUS_BAR", false)) {
            if (!CommonUtils.isSamsung() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                statusBarHeight = 0;
            } else {
                statusBarHeight = appHelper.statusBarHeight;
            }
        } else {
            statusBarHeight = ScreenSize.getInstance().statusBarHeight;
        }

        statusBar.getLayoutParams().height = statusBarHeight;
        // Assigning the params back is what requests a new layout; changing the height field alone
        // would not resize the spacer.
        statusBar.setLayoutParams(statusBar.getLayoutParams());

        scrollView = (ObservableScrollView) findViewById(R.id.scrollview_container_lyt);
        scrollView.setScrollViewListener(this);

        locationText = (TextView) findViewById(R.id.weather_detail_location_txt);
        updateTimeText = (TextView) findViewById(R.id.weather_detail_update_time_txt);

        if (weatherData != null) {
            locationText.setText(weatherData.getCityName());
        }

        findViewById(R.id.weather_back).setOnClickListener(this);
        findViewById(R.id.weather_detail_settings_imb).setOnClickListener(this);
        findViewById(R.id.rightcell_settings_imb).setOnClickListener(this);

        ImageView locationImage = (ImageView) findViewById(R.id
                .weather_detail_location_img);

        // The location icon is hidden while the label shows the placeholder city string; this
        // check runs once, before refreshWeather sets the text again.
        locationImage.setVisibility(isDefaultCity() ? View.GONE : View.VISIBLE);

        profileLayout = (ViewGroup) findViewById(R.id.weather_profile_rLyt);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        conditionImage = (ImageView) refreshLayout.findViewById(R.id.weather_condition_img);
        currentTemperature = (TextView) refreshLayout.findViewById(
                R.id.weather_current_temperature);

        currentText = (TextView) refreshLayout.findViewById(R.id.weather_current_text);
        todayTemperatureRange = (TextView) refreshLayout.findViewById(
                R.id.today_current_temperature_range);

        currentWeatherInfo = (ViewGroup) refreshLayout.findViewById(R.id.current_weather_info);

        adsContainer = (LinearLayout) refreshLayout.findViewById(R.id.weather_ads);
        detailLayout = (LinearLayout) refreshLayout.findViewById(R.id.weather_detail_lLyt);
        detailLayout.setOnClickListener(this);
        forecastTable = (LinearLayout) refreshLayout.findViewById(R.id.weather_forecast_tLyt);

        dayRow = (TableRow) forecastTable.findViewById(R.id.tablerow_day);
        dateRow = (TableRow) forecastTable.findViewById(R.id.tablerow_date);
        iconRow = (TableRow) forecastTable.findViewById(R.id.tablerow_icon);
        maxTempRow = (TableRow) forecastTable.findViewById(R.id.tablerow_max_tem);
        minTempRow = (TableRow) forecastTable.findViewById(R.id.tablerow_min_tem);

        findViewById(R.id.yahoo_weather_imb).setOnClickListener(this);
        findViewById(R.id.solo_weather_lLyt).setOnClickListener(this);

        // Must exist before any scroll animation starts, since animateScroll attaches this
        // listener.
        mScrollCallback = new ScrollAnimationListener();

        // Needs refreshLayout and every weather view bound above; the timer views below are not
        // used by it.
        refreshWeather();

        timerLayout = (LinearLayout) findViewById(R.id.item_timer_layout);
        timerLayout.setOnClickListener(this);
        LinearLayout timerBaseLayout = (LinearLayout) timerLayout.findViewById(R.id.timer_base_layout);
        timerExpandLayout = (LinearLayout) timerLayout.findViewById(R.id.timer_expand_layout);
        timerExpandButton = (ImageView) timerLayout.findViewById(R.id.timer_expand_btn);
        timerExpandText = (TextView) timerLayout.findViewById(R.id.timer_expand_tv);
        timerExpandText.setOnClickListener(this);
        timerHideText = (TextView) timerLayout.findViewById(R.id.timer_hide_tv);
        timerHideText.setOnClickListener(this);

        timerExpandContainer = (ViewGroup) findViewById(R.id.timer_expand_ly);
        timerExpandContainer.setOnClickListener(this);
        timerAdapter = new TimerPluginSplitListBuilder(context, timerBaseLayout, timerExpandLayout);
        // Runs last because it needs timerAdapter, timerLayout and timerExpandContainer, which are
        // only assigned just above.
        updateTimerVisibility();
    }

    /**
     * Call only after onFinishInflate. With the PLUGIN_TIMER_SHOW setting off (it defaults to on)
     * or no stored timers, the whole timer block is hidden. Otherwise it is filled and shown, and
     * the expand control appears only when there are more than three timers: two timers hide it,
     * five show it. If timerManager is null nothing changes.
     */
    public void updateTimerVisibility() {
        if (configStore.getBoolean("PLUGIN_TIMER_SHOW", true)) {
            if (timerManager != null) {
                timerShown = true;
                // Reads every stored timer each call, so calling this again picks up timers added
                // or removed since the last call.
                List<TimerData> timers = timerManager.queryAll();

                if (timers != null && timers.size() > 0) {
                    timerShown = true;

                    if (timerAdapter != null) {
                        timerAdapter.populate(timers);
                    }
                    if (timerLayout != null) {
                        timerLayout.setVisibility(View.VISIBLE);
                    }
                    if (timers.size() <= 3) {
                        timerExpandContainer.setVisibility(GONE);
                    } else {
                        timerExpandContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (timerLayout != null) {
                        timerLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (timerLayout != null) {
                timerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares the label text with the placeholder city resource string; an empty label gives
     * false unless that string is also empty.
     */
    private boolean isDefaultCity() {
        return TextUtils.equals(context.getResources().getString(R.string.child_weather_title_city),
                locationText.getText());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops and releases the banner; the null marks that it has been released.
        if (adsLoader != null) {
            adsLoader.stop();
            adsLoader.destroy();
            adsLoader = null;
        }
    }

    @Override
    public void onAdError(String s) {
        DebugLog.logInfo(TAG, "onAdsError");
    }

    @Override
    public void onAdClicked() {
        // Passes the fixed page key through openPage and then logs a click event with three fixed
        // labels.
        openPage("EXTRA_ADS_URL");
        Analytics2.logEvent(getContext(),
                "\u9501\u5c4f\u684c\u9762\u529f\u80fd\u70b9\u51fb",
                "\u70b9\u51fb\u5165\u53e3",
                "\u5929\u6c14\u9875\u5e7f\u544a\u4f4d\u70b9\u51fb");
    }

    @Override
    public void onClick(View view) {
        // Several ids share one action so that the whole row, its arrow area and both text labels
        // toggle the same block.
        switch (view.getId()) {
            case R.id.weather_back: {
                // Leaves this page by calling LockScreenManager.onScreenEnter.
                LockScreenManager.getInstance(context).onScreenEnter();
                break;
            }
            case R.id.item_timer_layout:
            case R.id.timer_expand_ly:
            case R.id.timer_expand_tv:
            case R.id.timer_hide_tv:
                toggleTimerExpand();
                break;
            case R.id.yahoo_weather_imb: {
                openYahooWeather();
                break;
            }
            case R.id.solo_weather_lLyt: {
                openSoloWeatherPlugin();
                break;
            }
            case R.id.weather_detail_settings_imb: {
                // The settings screen is named by its class-name string and opened through
                // openPage, not through an Intent.
                openPage("com.valrator.lockscreen.locker.activity.plugin.WeatherSettingActivity");
                Analytics2.logEvent(context,
                        "\u9501\u5c4f\u684c\u9762\u529f\u80fd\u70b9\u51fb",
                        "\u70b9\u51fb\u5165\u53e3",
                        "\u5929\u6c14\u9875\u7ba1\u7406\u6309\u94ae");
                break;
            }
            case R.id.rightcell_settings_imb: {
                // No listener is required; without one the tap only logs the event.
                if (settingOpenListener != null) {
                    settingOpenListener.onSettingClick();
                }
                Analytics2.logEvent(context,
                        "\u9501\u5c4f\u684c\u9762\u529f\u80fd\u70b9\u51fb",
                        "\u70b9\u51fb\u5165\u53e3",
                        "\u9501\u5c4f\u5929\u6c14\u8bbe\u7f6e\u6309\u94ae");
                break;
            }
            case R.id.weather_expand_ly:
            case R.id.weather_detail_lLyt:
            case R.id.weather_expand_tv:
            case R.id.weather_hide_tv: {
                toggleWeatherExpand();
                break;
            }
        }
    }

    /**
     * Expands from height 0 to expandHeight or collapses back, depending on the current height. A
     * tap while an expansion is still running sees a non-zero height and starts a collapse from
     * the full expandHeight.
     */
    private void toggleWeatherExpand() {
        if (null == expandLayoutParams) {
            expandHeight = (int) context.getResources().getDimension(R.dimen.mforecasetHeight);
            expandLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (expandFirstToggle) {
            animateWeatherLayout(0, expandHeight, 0f, 180f, 1f, 0f);
            // Made visible only on the first toggle; later toggles only change its height.
            detailLayout.setVisibility(View.VISIBLE);
            expandFirstToggle = false;
        } else {
            // Height 0 means collapsed, so expand; any other height, including part way through an
            // animation, counts as expanded.
            if (detailLayout.getHeight() == 0) {
                detailLayout.clearAnimation();
                animateWeatherLayout(0, expandHeight, 0f, 180f, 1f, 0f);

            } else {
                detailLayout.clearAnimation();
                animateWeatherLayout(expandHeight, 0, 180f, 0f, 0f, 1f);

            }
        }
    }

    /**
     * Same expand and collapse rule as toggleWeatherExpand, but the target height is taken from
     * timerAdapter.getHeight() at each call, so it follows the number of timers filled in.
     */
    private void toggleTimerExpand() {
        if (null == timerLayoutParams) {
            timerLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (timerFirstToggle) {
            animateTimerLayout(0, timerAdapter.getHeight(), 0f, 180f, 1f, 0f, false);
            timerExpandLayout.setVisibility(View.VISIBLE);
            timerFirstToggle = false;
        } else {
            if (timerExpandLayout.getHeight() == 0) {
                timerExpandLayout.clearAnimation();
                animateTimerLayout(0, timerAdapter.getHeight(), 0f, 180f, 1f, 0f, false);

            } else {
                timerExpandLayout.clearAnimation();
                animateTimerLayout(timerAdapter.getHeight(), 0, 180f, 0f, 0f, 1f, true);

            }
        }
    }

    /**
     * Plays four 500 ms animations together: the block height from expFrom to expTo, the arrow's
     * rotationX from expandFrom to expandTo, the expand label's alpha from textFrom to textTo and
     * the hide label's alpha in the opposite direction. Expanding passes 0, expandHeight, 0, 180,
     * 1, 0, so the arrow flips and the hide label fades in as the expand label fades out.
     */
    private void animateWeatherLayout(int expFrom, int expTo, float expandFrom,
                                      float expandTo, float textFrom, float textTo) {
        ValueAnimator expAni = ValueAnimator.ofInt(expFrom, expTo);
        expAni.setDuration(500);
        expAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (Integer) animation.getAnimatedValue();
                // Reuses the shared params object and reassigns it every frame so the new height
                // triggers a layout pass.
                expandLayoutParams.height = curValue;
                detailLayout.setLayoutParams(expandLayoutParams);
            }
        });

        ObjectAnimator rotateAnim = new ObjectAnimator();
        rotateAnim = ObjectAnimator.ofFloat(expandButton, "rotationX", expandFrom, expandTo);
        rotateAnim.setDuration(500);

        ObjectAnimator expTextAni = new ObjectAnimator();
        expTextAni = ObjectAnimator.ofFloat(expandText, "Alpha", textFrom, textTo);
        expTextAni.setDuration(500);

        ObjectAnimator hideTextAni = new ObjectAnimator();
        // The from and to values are swapped here so the two labels always cross-fade.
        hideTextAni = ObjectAnimator.ofFloat(hideText, "Alpha", textTo, textFrom);
        hideTextAni.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.playTogether(expAni, rotateAnim, expTextAni, hideTextAni);
        set.start();
    }

    /**
     * Same four-part animation as animateWeatherLayout, applied to the timer block, its arrow and
     * its two labels.
     */
    private void animateTimerLayout(int expFrom, int expTo, float expandFrom,
                                      float expandTo, float textFrom, float textTo, final boolean isHide) {
        ValueAnimator expAni = ValueAnimator.ofInt(expFrom, expTo);
        expAni.setDuration(500);
        expAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (Integer) animation.getAnimatedValue();
                timerLayoutParams.height = curValue;
                timerExpandLayout.setLayoutParams(timerLayoutParams);
            }
        });

        ObjectAnimator rotateAnim = new ObjectAnimator();
        rotateAnim = ObjectAnimator.ofFloat(timerExpandButton, "rotationX", expandFrom, expandTo);
        rotateAnim.setDuration(500);

        ObjectAnimator expTextAni = new ObjectAnimator();
        expTextAni = ObjectAnimator.ofFloat(timerExpandText, "Alpha", textFrom, textTo);
        expTextAni.setDuration(500);

        ObjectAnimator hideTextAni = new ObjectAnimator();
        hideTextAni = ObjectAnimator.ofFloat(timerHideText, "Alpha", textTo, textFrom);
        hideTextAni.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.playTogether(expAni, rotateAnim, expTextAni, hideTextAni);
        set.start();
    }

    /**
     * Hands the page key to LockScreenManager and then calls refreshMessages; each call fetches
     * the manager through getInstance(context).
     */
    private void openPage(String page) {
        LockScreenManager.getInstance(context).setMessagePackage(page);
        LockScreenManager.getInstance(context).refreshMessages();
    }

    /**
     * Sends a broadcast with action ACTION_NEWS, news index 0 and a fixed weather site address;
     * whatever receives it decides what opens.
     */
    private void openYahooWeather() {
        Intent newsIntent = new Intent("ACTION_NEWS");
        newsIntent.putExtra("EXTRA_ACTION_NEWS", 0);
        newsIntent.putExtra("EXTRA_NEWS_URL", "http://weather.yahoo.com");
        context.sendBroadcast(newsIntent);
    }

    /**
     * Calls openPage first, then launches the fixed external package if it is installed or opens
     * its store page through GooglePlayOpener if not.
     */
    private void openSoloWeatherPlugin() {
        openPage("EXTRA_ADS_URL");
        // open solo weather plugin
        boolean installed = AppUtils.isAppInstalled(context, "home.solo.plugin.weather");
        if (installed) {
            try {
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage("home.solo.plugin.weather");
                // gotoEditView is set to false in the extras of the app's launch intent.
                intent.putExtra("gotoEditView", false);
                // Needed to start an activity from a Context that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
        } else {
            GooglePlayOpener.launchUri(context,
                    GooglePlayOpener.buildMarketUrl("home.solo.plugin.weather"));
        }
    }

    /**
     * Lets outside code end the pull-to-refresh spinner, for example after new weather data has
     * been stored.
     */
    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Without network, the spinner stops and a toast is shown; nothing is re-read.
        boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
        if (isNetworkAvailable) {
            weatherData = LockerApplication.sWeatherManager;
            // When the shared weather object is still null the spinner keeps running until
            // stopRefresh or a later refreshWeather stops it.
            if (weatherData != null) {
                refreshWeather();
            }
        } else {
            refreshLayout.setRefreshing(false);
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the cached weather data (the latest WeatherUpdateService kept) and does not fetch; the
     * spinner is stopped first.
     */
    public void refreshWeather() {
        refreshLayout.setRefreshing(false);
        weatherData = LockerApplication.sWeatherManager;
        final WeatherInfo info = weatherData;
        updateWeatherViews(info);

    }

    /**
     * A null info leaves every view as it was. Any exception while filling the views is logged and
     * swallowed, so fields set before the failure keep their new values while later ones keep
     * their old values.
     */
    private void updateWeatherViews(WeatherInfo info) {
        try {
            if (info != null) {
                locationText.setText(info.getCityName());

                // Formats the current time, so the label shows when the views were filled, not a
                // time carried by the weather data.
                String time = LockerUtils.formatRelativeTime(context, System.currentTimeMillis());
                updateTimeText.setText(
                        context.getResources().getString(
                                R.string.weather_last_update_time, time));

                TextView humidityText = (TextView) currentWeatherInfo.findViewById(
                        R.id.txt_humidity);
                String humidity = info.getHumidity();

                // An empty humidity string shows the shared no-data text instead of an empty
                // field.
                if (TextUtils.isEmpty(humidity)) {
                    humidityText.setText(
                            context.getResources().getString(R.string.default_no_data));
                } else {
                    humidityText.setText(humidity);
                }

                TextView pressureText = (TextView) currentWeatherInfo
                        .findViewById(R.id.txt_pressure);
                // Pressure and visibility are converted with String.valueOf and then put into
                // their unit format strings.
                String pressure = String.valueOf(info.getPressure());

                if (TextUtils.isEmpty(pressure)) {
                    pressureText.setText(
                            context.getResources().getString(R.string.default_no_data));
                } else {
                    pressureText.setText(
                            context.getResources().getString(
                                    R.string.child_weather_detail_units_pressure, pressure));
                }

                TextView visibilityText =
                        (TextView) currentWeatherInfo.findViewById(R.id.txt_visibility);
                String visibility = String.valueOf(info.getVisibility());
                if (TextUtils.isEmpty(visibility)) {
                    visibilityText.setText(
                            context.getResources().getString(R.string.default_no_data));
                } else {
                    visibilityText.setText(context.getResources().getString(
                            R.string.child_weather_detail_units_visibility,
                            visibility));
                }

                TextView sunriseText = (TextView) currentWeatherInfo.findViewById(R.id.txt_sunrise);
                String sunrise = info.getSunrise();
                if (TextUtils.isEmpty(sunrise)) {
                    sunriseText.setText(
                            context.getResources().getString(R.string.default_no_data));
                } else {
                    sunriseText.setText(sunrise);
                }

                TextView sunsetText = (TextView) currentWeatherInfo.findViewById(R.id.txt_sunset);
                String sunset = info.getSunset();
                if (TextUtils.isEmpty(sunset)) {
                    sunsetText.setText(context.getResources().getString(R.string.default_no_data));
                } else {
                    sunsetText.setText(sunset);
                }

                TextView windSpeedText = (TextView) currentWeatherInfo.findViewById(
                        R.id.txt_wind_speed);
                // Wind speed is shown as the bare converted value, without a unit string.
                String windSpeed = String.valueOf(info.getWindSpeed());
                if (TextUtils.isEmpty(windSpeed)) {
                    windSpeedText.setText(
                            context.getResources().getString(R.string.default_no_data));
                } else {
                    windSpeedText.setText(windSpeed);
                }

                // Runs only after every current-condition field above has been set without error.
                updateForecast(info);
            }
        } catch (Exception ex) {
            DebugLog.logWarning(TAG, "invalid weather:" + ex);
        }
    }

    /**
     * Column i of each table row shows forecast day i, so each row needs at least as many children
     * as the list has entries. A missing child gives a null view, and the resulting exception is
     * caught in updateWeatherViews, leaving later columns unchanged.
     */
    private void updateForecast(WeatherInfo info) {
        conditionImage.setImageResource(info.getImageResId());
        currentText.setText(info.getWeatherText());
        currentTemperature.setText(info.getTemperature());

        // Reads the forecast from the weatherData field; refreshWeather sets that field to the
        // same object it passes in as info.
        List<WeatherInfo.WeatherDayInfo> infoList = weatherData.getForecastList();
        int len = infoList.size();
        for (int i = 0; i < len; i++) {
            TextView date = (TextView) dateRow.getChildAt(i);
            String dateString = LockerUtils.formatForecastDate(context, infoList.get(i).getDate());
            date.setText(dateString);

            ImageView iconView = (ImageView) iconRow.getChildAt(i);
            iconView.setImageResource(infoList.get(i).getIconResource(getContext()));

            String minTemp = infoList.get(i).getMinTemp();
            String maxTemp = infoList.get(i).getMaxTemp();
            TextView maxTemperature = (TextView) maxTempRow.getChildAt(i);
            TextView minTemperature = (TextView) minTempRow.getChildAt(i);
            maxTemperature.setText(maxTemp);
            minTemperature.setText(minTemp);
            // Day 0 fills the today range text in min then max order and leaves its weekday cell
            // unchanged; every later day gets a translated weekday name.
            if (i == 0) {
                todayTemperatureRange.setText(context.getResources().getString(
                        R.string.child_weather_detail_temperature_range, minTemp, maxTemp));
            } else if (i > 0) {
                TextView weekdayTextView = (TextView) dayRow.getChildAt(i);
                weekdayTextView.setText(LockerUtils.translateWeekday(context,
                        infoList.get(i).getWeekday()));
            }
        }
    }


    /**
     * Set while a finger is down (by the default touch branch) or once a move reaches the bottom
     * of the content, and cleared on up or cancel. While set, scrolling fades the header directly
     * instead of snapping, and the snap animation does not move the scroll view.
     */
    private boolean scrollAtEnd;
    private int mTouchSlop;
    /**
     * Last scroll offset reported by onScrolled; snapToEdge uses it as the start value.
     */
    private int scrollY;
    /**
     * True when the last scroll step was larger than the touch slop; fast scrolls are never
     * snapped.
     */
    private boolean scrollingFast;
    private boolean scrollingDown;
    private int mTopMargin;
    /**
     * Scroll distance over which the header fades: the current-info height plus mTopMargin,
     * recomputed on every scroll callback.
     */
    private int mDriftHeight;
    private int statusBarHeight;
    /**
     * True only while the last move event found the content scrolled exactly to its bottom edge.
     */
    private boolean touchAtBottom;
    /**
     * Set when a snap animation starts and cleared only by the next touch event that falls into
     * the default branch, so at most one snap starts per gesture.
     */
    private boolean animating;
    private ValueAnimator scrollAnimator;
    private ScrollAnimationListener mScrollCallback;
    private OnSettingClickListener settingOpenListener;
    private View statusBar;

    @Override
    public void onTouch(MotionEvent event) {
        // The default branch covers every action not listed, including the first touch down, and
        // resets the state for a new gesture.
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            default:
                animating = false;
                scrollAtEnd = true;
                touchAtBottom = false;
                break;
            case MotionEvent.ACTION_UP:
                scrollAtEnd = false;
                // A slow lift with no snap already started settles the header to one of its two
                // edges.
                if (!scrollingFast && !animating) {
                    snapToEdge();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollAtEnd = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The scroll offset plus the viewport height equals the content height only when
                // the view is scrolled to the very bottom: offset 600 plus height 1000 matches a
                // 1600-high child.
                int scrolledY = (scrollView.getScrollY() + scrollView.getHeight());
                int scrollViewHeight = scrollView.getChildAt(0).getMeasuredHeight();
                if (scrolledY == scrollViewHeight) {
                    scrollAtEnd = true;
                    touchAtBottom = true;
                } else {
                    touchAtBottom = false;
                }
                break;
        }
    }

    @Override
    public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        mDriftHeight = currentWeatherInfo.getHeight() + mTopMargin;
        scrollY = y;
        scrollingFast = Math.abs(y - oldY) > mTouchSlop;
        scrollingDown = y > oldY;

        if (scrollY < mDriftHeight) {
            if (scrollingFast || scrollAtEnd) {
                updateProfileAlpha(scrollY);
            } else if (!scrollingFast && !animating) {
                snapToEdge();
            }
        } else if (oldY < mDriftHeight) {
            updateProfileAlpha(mDriftHeight);
        }
    }

    /**
     * The threshold depends on direction: with a drift height of 300, scrolling down snaps to 0
     * only below 30 and to 300 from 30 up, while scrolling up snaps to 0 below 270 and to 300 from
     * 270 up. An offset at or beyond 300 is left alone.
     */
    private void snapToEdge() {
        int driftHeight = mDriftHeight;
        if (scrollingDown) {
            if (scrollY < (float) driftHeight * 0.1) {
                animateScroll(scrollY, 0);
            } else if (scrollY < driftHeight) {
                animateScroll(scrollY, driftHeight);
            }
        } else {
            if (scrollY < (float) driftHeight * 0.9) {
                animateScroll(scrollY, 0);
            } else if (scrollY < driftHeight) {
                animateScroll(scrollY, driftHeight);
            }
        }
    }

    /**
     * Does nothing while a snap is already marked as running; otherwise it cancels any earlier
     * animator and plays a linear 80 ms animation from start to end through mScrollCallback.
     */
    private synchronized void animateScroll(int start, int end) {
        if (!animating) {
            animating = true;
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
                scrollAnimator = null;
            }
            scrollAnimator = ValueAnimator.ofInt(start, end);
            scrollAnimator.setInterpolator(new LinearInterpolator());
            scrollAnimator.setDuration(80);
            scrollAnimator.addUpdateListener(mScrollCallback);
            scrollAnimator.start();
        }
    }

    /**
     * Each frame sets the header alpha for the animated offset and scrolls there, unless a finger
     * is down or the content is at its bottom, in which case only the alpha follows.
     */
    private class ScrollAnimationListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int scrollTo = (Integer) valueAnimator.getAnimatedValue();
            updateProfileAlpha(scrollTo);
            if (!scrollAtEnd && !touchAtBottom) {
                scrollView.smoothScrollTo(0, scrollTo);
            }
        }
    }

    // Fades the weather profile out as the content scrolls over it
    private void updateProfileAlpha(int scrolledY) {
        // Uses the profile header's own height as the fade distance, which can differ from
        // mDriftHeight.
        final int driftHeight = profileLayout.getHeight();
        // Offsets beyond the header height are clamped, so the alpha never drops below 0 from
        // large scrolls.
        int baseScroll = scrolledY > driftHeight ? driftHeight : scrolledY;
        int totalScrolled = driftHeight + baseScroll;
        float alpha = totalScrolled / (float) driftHeight;
        // The alpha works out to 1 minus offset divided by height: with a 400 px header, offset
        // 100 gives 500 / 400 = 1.25 and an alpha of 0.75, while offset 600 is clamped to 400 and
        // gives 0.
        profileLayout.setAlpha(2f - alpha);
    }

    @Override
    public void onBannerAdLoaded(com.pingstart.adsdk.model.NativeAd ad) {
        DebugLog.logInfo(TAG, "====Weather===========onAdsLoaded = " + ad.getTitle());
        // The ad is counted and shown only when VipPrefs.isAdSwitchOn() returns false; otherwise
        // the loaded ad is only logged.
        if (!new VipPrefs(context).isAdSwitchOn()) {
            statsManager
                    .report("\u5929\u6c14\u9875\u5e7f\u544a\u52a0\u8f7d\u6210\u529f\u7684\u6b21\u6570");
            // Hands the helper the loader that produced this ad before asking it to show the ad.
            adDialogHelper.setBannerAd(adsLoader);
            adDialogHelper
                    .setViewCallback(new com.talvivia.android.mediation.sdk.common.view.ViewCallback() {
                        @Override
                        public void onViewReady(String s, ViewGroup viewGroup) {
                            Analytics2.logEvent(getContext(),
                                    "\u9501\u5c4f\u684c\u9762\u529f\u80fd\u70b9\u51fb",
                                    "\u70b9\u51fb\u5165\u53e3",
                                    "\u5929\u6c14\u9875\u5e7f\u544a\u4f4d\u5c55\u793a");
                        }
                    });
            // The ad is inflated from include_weather_ads into adsContainer.
            adDialogHelper.showAd(ad, adsContainer, R.layout.include_weather_ads);
        }
    }

    /**
     * Holds one listener; a new call replaces the old one, and null is allowed because the click
     * handler checks for it.
     */
    public void setSettingOpenListener(OnSettingClickListener l) {
        settingOpenListener = l;
    }

    /**
     * Implemented by the host to react to the settings button on this page.
     */
    public interface OnSettingClickListener {
        void onSettingClick();
    }
}
