/*
 * Settings screen for the weather feature, showing the chosen city, the temperature unit and a
 * switch for weather notifications. The unit is read from appPreferences in onCreate, changed only
 * through the dialog built in saveWallpaperSettings, and compared with its starting value in
 * finish to decide whether weather updates are rescheduled. The city row opens WeatherCityActivity
 * with request code 1001, and the returned result refreshes the city label. The notification flag
 * lives in lockerPreferences and is written only from the switch's change callback.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherUpdateService;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

public class WeatherSettingActivity extends BaseLockActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView cityView;
    private TextView unitView;
    private SwitchButton notifySwitch;
    /**
     * Unit currently in effect: 0 means Celsius, any other value Fahrenheit.
     */
    private int selectedUnit;
    /**
     * Unit stored when the screen opened; finish compares it with selectedUnit.
     */
    private int initialUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_setting);
        initialUnit = appPreferences.getInt("WEATHER_UNIT", 0);
        selectedUnit = initialUnit;
        findViewById(R.id.weather_city_layout).setOnClickListener(this);
        findViewById(R.id.weather_unit_layout).setOnClickListener(this);
        cityView = (TextView) findViewById(R.id.weather_city);
        unitView = (TextView) findViewById(R.id.weather_unit);
        updateUnitText();
        updateCityText();
        findViewById(R.id.rl_weather_notify).setOnClickListener(this);
        notifySwitch = (SwitchButton) findViewById(R.id.sbtn_weather_notify);
        notifySwitch.setChecked(lockerPreferences.getBoolean("WEATHER_NOTIFY", true));
        // The listener is attached after the initial setChecked, so any change callback during
        // loading is not routed to onCheckedChanged and nothing is written back.
        notifySwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weather_city_layout:
                startActivityForResult(new Intent(WeatherSettingActivity.this, WeatherCityActivity.class), 1001);
                break;
            case R.id.weather_unit_layout:
                saveWallpaperSettings();
                break;
            case R.id.rl_weather_notify:
                // The row flips the switch from the stored flag rather than from the switch's own
                // state; storing the new value is left to onCheckedChanged.
                if (lockerPreferences.getBoolean("WEATHER_NOTIFY", true)) {
                    notifySwitch.setChecked(false);
                } else {
                    notifySwitch.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sbtn_weather_notify:
                lockerPreferences.putBoolean("WEATHER_NOTIFY", isChecked);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // The label is refreshed for any result code, a cancelled pick included, since it is
            // rebuilt from preferences.
            updateCityText();
        }
    }

    public void saveWallpaperSettings() {
        String[] selUnits = {getResources().getString(R.string.unit_celsius),
                getResources().getString(R.string.unit_fahrenheit)};
        AlertDialog.Builder builder = new AlertDialog.Builder(WeatherSettingActivity.this);
        builder.setTitle(R.string.temperature_unit);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, selUnits, selectedUnit, R.layout.view_single_dialog, false);
        // A one-element array lets the anonymous listener update the pending choice; it is copied
        // to selectedUnit only when OK is pressed, so closing the dialog any other way keeps the
        // old unit.
        final int[] chosenUnit = {selectedUnit};
        builder.setSingleChoiceItems(adapter, selectedUnit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                chosenUnit[0] = pos;
                adapter.setSelectedIndex(pos);
                adapter.notifyDataSetChanged();
            }
        });
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedUnit = chosenUnit[0];
                updateUnitText();
                appPreferences.putInt("WEATHER_UNIT", selectedUnit);
                dialog.dismiss();
            }
        });
        // The positive button exists only after show() has created the dialog, so its color is set
        // afterward.
        final AlertDialog controlsDialog = builder.show();
        final int dividerColor = getResources().getColor(R.color.md_dialog_ok_button);
        controlsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dividerColor);
    }

    private void updateUnitText() {
        if (selectedUnit == 0) {
            unitView.setText(R.string.unit_celsius);
        } else {
            unitView.setText(R.string.unit_fahrenheit);
        }
    }

    private void updateCityText() {
        String name = appPreferences.getString("WEATHER_CUSTOME_LOCATION_NAME", "");
        String id = appPreferences.getString("WEATHER_CUSTOME_LOCATION_ID", "");
        // A missing name or id forces WEATHER_AUTO_LOCATION back to true and shows the auto-locate
        // label; when both exist, the stored name is shown only if auto location is off, so a
        // saved name with the flag still true shows auto-locate.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            if (!appPreferences.getBoolean("WEATHER_AUTO_LOCATION", true)) {
                appPreferences.putBoolean("WEATHER_AUTO_LOCATION", true);
            }
            cityView.setText(R.string.auto_locate);
        } else {
            if (appPreferences.getBoolean("WEATHER_AUTO_LOCATION", true)) {
                cityView.setText(R.string.auto_locate);
            } else {
                cityView.setText(name);
            }
        }
    }

    @Override
    public void finish() {
        // Rescheduling depends only on the net change: switching from Celsius to Fahrenheit and
        // back before leaving schedules nothing.
        if (initialUnit != selectedUnit) {
            WeatherUpdateService.scheduleWeatherUpdates(this, true);
        }
        super.finish();
    }
}
