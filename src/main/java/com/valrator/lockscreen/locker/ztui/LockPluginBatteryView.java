package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.receiver.BatteryMonitor;

/**
 * The battery line of the calendar plugin: the level, and whether the phone is charging or full.
 */
public class LockPluginBatteryView extends TextView {

    public LockPluginBatteryView(Context context) {
        super(context);
    }

    public LockPluginBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBatteryState(BatteryMonitor.BatteryState state) {
        int format;
        if (state.status == BatteryManager.BATTERY_STATUS_FULL) {
            format = R.string.plugin_battery_full;
        } else if (state.status == BatteryManager.BATTERY_STATUS_CHARGING) {
            format = R.string.plugin_battery_charging;
        } else {
            format = R.string.plugin_battery_level;
        }
        setText(getResources().getString(format, state.level));
    }
}
