/*
 * Provides the settings panel behind the right-hand lock-screen cell. After inflation it sizes the
 * status-bar spacer by the same hide-status-bar rule as RightCellLayout. It shows the stored
 * PLUGIN_TIMER_SHOW flag on a switch, and each toggle writes the flag back. The back button only
 * notifies whatever OnBackListener was registered through setDetachListener.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

public class RightCellSettingLayout extends UnlockLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    interface OnBackListener {
        void onBack();
    }

    protected BasedPrefs prefs;
    private OnBackListener detachListener;
    public void setDetachListener(RightCellSettingLayout.OnBackListener detachListener) {
        this.detachListener = detachListener;
    }

    private int statusBarHeight;
    private View statusBarView;
    private SwitchButton timerDisplaySwitch;

    private boolean timerDisplayShown;

    public RightCellSettingLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public RightCellSettingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {

        prefs = new BasedPrefs(LockerApplication.getInstance());
        // Absent flag reads as true, so the timer counts as shown until switched off.
        timerDisplayShown = prefs.getBoolean("PLUGIN_TIMER_SHOW", true);

        statusBarView = findViewById(R.id.weather_detail_status_bar);

        // Hidden status bar gives a 0 px spacer unless the isSamsung check passes on API 23 or
        // later, which keeps the full height.
        if (NotifyPrefs.getBoolean("HIDE_STATUS_BAR", false)) {
            if (CommonUtils.isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusBarHeight = ScreenSize.getInstance().statusBarHeight;
            } else {
                statusBarHeight = 0;
            }
        } else {
            statusBarHeight = ScreenSize.getInstance().statusBarHeight;
        }

        statusBarView.getLayoutParams().height = statusBarHeight;
        statusBarView.setLayoutParams(statusBarView.getLayoutParams());

        timerDisplaySwitch = (SwitchButton) findViewById(R.id.timer_display_SwiBtn);
        // Checked before the listener is attached, so restoring the saved state does not trigger a
        // write back to prefs.
        timerDisplaySwitch.setChecked(timerDisplayShown);
        timerDisplaySwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.setting_back).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.timer_display_SwiBtn:
                // prefs is created in onFinishInflate, so toggles depend on inflation having
                // completed.
                prefs.putBoolean("PLUGIN_TIMER_SHOW", isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                // Without a registered listener the back button does nothing.
                if (this.detachListener != null) {
                    this.detachListener.onBack();
                }
                break;
        }
    }
}
