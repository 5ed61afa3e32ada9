/*
 * A side-menu layout whose rows open settings, about, FAQ, rating, an external page, an update
 * check or a feedback channel, and each click is logged to analytics with a label for the row. The
 * constructor gets AppActions and preferences from the application context. onFinishInflate then
 * looks up the rows and registers this view as the one click listener, so onClick dispatches on
 * the view id. It also shows an update badge from a stored flag, which a tap on the update row
 * clears.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.AboutActivity;
import com.valrator.lockscreen.locker.activity.FAQActivity;
import com.valrator.lockscreen.locker.activity.LineFeedbackActivity;
import com.valrator.lockscreen.locker.activity.MainActivity;
import com.valrator.lockscreen.locker.activity.SettingsActivity;
import com.valrator.lockscreen.locker.activity.WechatFeedbackActivity;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.tracking.AppActions;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ShareUtils;
import com.valrator.lockscreen.locker.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class NavigationDrawLayout extends RelativeLayout implements View.OnClickListener {
    private BasedPrefs preferences;
    private AppActions appActions;

    private RelativeLayout feedbackItem;
    private RelativeLayout rateItem;
    private RelativeLayout updateItem;
    private TextView updateNote;
    private RelativeLayout settingItem;
    private RelativeLayout facebookItem;
    private RelativeLayout aboutItem;
    private RelativeLayout faqItem;

    public NavigationDrawLayout(Context context) {
        this(context, null);
    }

    public NavigationDrawLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationDrawLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both helpers are built from the application context rather than the view's own context.
        appActions = AppActions.getInstance(context.getApplicationContext());
        preferences = new BasedPrefs(context.getApplicationContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The rows exist only once inflation has finished; looking them up in the constructor
        // would find nothing.
        this.initViews();
    }

    private void initViews() {
        // Every id must exist in the inflated layout; a missing row yields null, and
        // setOnClickListener below would then throw NullPointerException.
        feedbackItem = (RelativeLayout) findViewById(R.id.more_feedback);
        rateItem = (RelativeLayout) findViewById(R.id.more_rate);
        updateItem = (RelativeLayout) findViewById(R.id.more_update);
        updateNote = (TextView) findViewById(R.id.update_note);
        settingItem = (RelativeLayout) findViewById(R.id.more_setting);
        facebookItem = (RelativeLayout) findViewById(R.id.more_facebook);
        aboutItem = (RelativeLayout) findViewById(R.id.more_about);
        faqItem = (RelativeLayout) findViewById(R.id.more_fqa);

        // The update badge is shown here and hidden when the update row is tapped, which also
        // clears its flag.
        if (preferences.getBoolean("HAD_NEW_VERSION", false)) {
            updateNote.setVisibility(View.VISIBLE);
        }

        feedbackItem.setOnClickListener(this);
        rateItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        facebookItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        faqItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The label stays empty for any id not handled below, and the event is still logged with
        // that empty label.
        String itemText = "";
        Map<String, Object> properties = new HashMap<>();

        switch (v.getId()) {
            case R.id.more_feedback:
                // Feedback routing is tried in order: a feedback screen when the first package is
                // installed and the locale is Chinese, another when the second package is
                // installed and the locale is English, otherwise email.
                if (LockerUtils.hasPackage(getContext(), "jp.naver.line.android")
                        && SystemUtils.isChineseLocale(getContext())) {

                    Intent intent = new Intent(getContext(), LineFeedbackActivity.class);
                    getContext().startActivity(intent);
                } else if (LockerUtils.hasPackage(getContext(), "com.tencent.mm")
                        && SystemUtils.isEnglishLocale(getContext())) {
                    Intent intent = new Intent(getContext(), WechatFeedbackActivity.class);
                    getContext().startActivity(intent);
                } else {
                    // Any exception from starting the email route, such as no app handling mailto,
                    // is swallowed, so the tap does nothing visible but is still logged.
                    try {
                        if (LockerUtils.hasPackage(getContext(), "com.google.android.gm")) {
                            appActions.sendGmailFeedback(getContext());
                        } else {
                            // ACTION_SENDTO with a bare mailto: URI limits the choice to email
                            // apps; the subject carries the app version name and the body the
                            // device model and OS release.
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:"));
                            String message = getContext().getString(R.string.feedback_message, Build.MODEL, Build.VERSION.RELEASE);
                            intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.feedback_subject, SystemUtils.getVersionName(getContext())));
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                            getContext().startActivity(intent);
                        }
                    } catch (Exception e) {

                    }
                }
                itemText = "反馈";
                break;
            case R.id.more_rate:
                AppActions.rateApp(getContext());
                itemText = "评分";
                break;
            case R.id.more_update:
                // The stored flag is cleared before the check, so the badge does not come back
                // when the drawer is next inflated.
                preferences.putBoolean("HAD_NEW_VERSION", false);
                updateNote.setVisibility(View.GONE);
                // The cast requires this layout to be hosted by MainActivity; any other host
                // context throws ClassCastException here.
                appActions.checkUpdate((MainActivity) getContext());
                itemText = "更新";
                break;
            case R.id.more_setting:
                Intent settingIntent = new Intent(getContext(), SettingsActivity.class);
                getContext().startActivity(settingIntent);
                itemText = "设置";
                break;
            case R.id.more_facebook:
                ShareUtils.openFacebook(getContext(), 2);
                itemText = "Facebook";
                break;
            case R.id.more_about:
                Intent aboutIntent = new Intent(getContext(), AboutActivity.class);
                getContext().startActivity(aboutIntent);
                itemText = "关于";
                break;
            case R.id.more_fqa:
                Intent faqIntent = new Intent(getContext(), FAQActivity.class);
                getContext().startActivity(faqIntent);
                // Opening the FAQ also switches off the SHOW_NEW_MENU preference.
                preferences.putBoolean("SHOW_NEW_MENU",false);
                itemText = "常见问题";
                break;
        }

        // One event is logged per click, with the row label under a single property key.
        properties.put("点击入口", itemText);
        Analytics2.logEvent(getContext(), "点击左侧栏", properties);

    }
}
