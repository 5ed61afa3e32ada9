/*
 * Settings screen with one SwitchButton per VIP option, each backed by a VipPrefs value. Tapping a
 * row flips its switch from the stored value. The switch's change listener then writes the new
 * value to VipPrefs, so onClick itself never writes prefs. The weather row is hidden whenever the
 * right screen option is on.
 */
package com.valrator.lockscreen.locker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

public class VIPSettingActivity extends BaseLockActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // ---------------VIP功能设置项实体----------
    private SwitchButton adSwitch;
    /**
     * Each switch mirrors one VipPrefs getter and setter.
     */
    private SwitchButton rightScreenSwitch;
    private SwitchButton weatherSwitch;
    private SwitchButton toolSwitch;
    private SwitchButton searchSwitch;
    // 天气布局
    private RelativeLayout weatherLayout;

    private VipPrefs vipPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_setting);
        vipPrefs = new VipPrefs(this);
        // Binds the views, loads the stored states and attaches the listeners.
        saveWallpaperSettings();

    }

    private void saveWallpaperSettings() {
        adSwitch = (SwitchButton) findViewById(R.id.vip_setting_ad_button);
        rightScreenSwitch = (SwitchButton) findViewById(R.id.vip_setting_right_screen_button);
        weatherSwitch = (SwitchButton) findViewById(R.id.sbtn_vip_setting_weather);
        toolSwitch = (SwitchButton) findViewById(R.id.vip_setting_tool_button);
        searchSwitch = (SwitchButton) findViewById(R.id.vip_setting_search_button);

        weatherLayout = (RelativeLayout) findViewById(R.id.rl_vip_setting_weather);

        // The initial states are applied before the listeners are attached, so loading them does
        // not write the same values back to VipPrefs.
        adSwitch.setChecked(vipPrefs.isAdSwitchOn());
        rightScreenSwitch.setChecked(vipPrefs.isRightScreenOn());
        weatherSwitch.setChecked(vipPrefs.isRightScreenWeatherOn());
        toolSwitch.setChecked(vipPrefs.isScreenToolOn());
        searchSwitch.setChecked(vipPrefs.isScreenSearchOn());

        findViewById(R.id.vip_setting_ad_layout).setOnClickListener(this);
        findViewById(R.id.vip_setting_right_screen_layout).setOnClickListener(this);
        weatherLayout.setOnClickListener(this);
        findViewById(R.id.vip_setting_tool_layout).setOnClickListener(this);
        findViewById(R.id.vip_setting_search_layout).setOnClickListener(this);

        adSwitch.setOnCheckedChangeListener(this);
        rightScreenSwitch.setOnCheckedChangeListener(this);
        weatherSwitch.setOnCheckedChangeListener(this);
        toolSwitch.setOnCheckedChangeListener(this);
        searchSwitch.setOnCheckedChangeListener(this);

        // Sets the weather row's starting visibility from the stored right screen state.
        if (vipPrefs.isRightScreenOn()){
            weatherLayout.setVisibility(View.GONE);
        }else {
            weatherLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each row toggles from the stored value, not the switch's current state. For example,
        // tapping the ad row while isAdSwitchOn is true calls setChecked(false), which calls
        // setAdSwitch(false) through onCheckedChanged.
        switch (view.getId()) {
            case R.id.vip_setting_ad_layout:
                if (vipPrefs.isAdSwitchOn()) {
                    adSwitch.setChecked(false);
                } else {
                    adSwitch.setChecked(true);
                }
                break;
            case R.id.vip_setting_right_screen_layout:
                if (vipPrefs.isRightScreenOn()) {
                    rightScreenSwitch.setChecked(false);
                } else {
                    rightScreenSwitch.setChecked(true);
                }
                break;
            case R.id.rl_vip_setting_weather:
                if (vipPrefs.isRightScreenWeatherOn()) {
                    weatherSwitch.setChecked(false);
                } else {
                    weatherSwitch.setChecked(true);
                }
                break;
            case R.id.vip_setting_tool_layout:
                if (vipPrefs.isScreenToolOn()) {
                    toolSwitch.setChecked(false);
                } else {
                    toolSwitch.setChecked(true);
                }
                break;
            case R.id.vip_setting_search_layout:
                if (vipPrefs.isScreenSearchOn()) {
                    searchSwitch.setChecked(false);
                } else {
                    searchSwitch.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The switch id decides which preference receives the new state b.
        switch (compoundButton.getId()) {
            case R.id.vip_setting_ad_button:
                vipPrefs.setAdSwitch(b);
                break;
            case R.id.vip_setting_right_screen_button:
                // Visibility is updated before the preference is saved, so the weather row changes
                // immediately when right screen is switched.
                if (b) {
                    weatherLayout.setVisibility(View.GONE);
                } else {
                    weatherLayout.setVisibility(View.VISIBLE);
                }
                vipPrefs.setRightScreen(b);
                break;
            case R.id.sbtn_vip_setting_weather:
                vipPrefs.setRightScreenWeather(b);
                break;
            case R.id.sbtn_vip_setting_news:
                vipPrefs.setRightScreenNews(b);
                break;
            case R.id.vip_setting_tool_button:
                vipPrefs.setScreenTool(b);
                break;
            case R.id.vip_setting_search_button:
                vipPrefs.setScreenSearch(b);
                break;
        }
    }

}
