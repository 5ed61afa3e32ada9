package com.valrator.lockscreen.locker.activity.plugin.timer.database;

import android.database.Cursor;

import java.io.Serializable;

/**
 * One row of the timer table. Serializable, because it travels as the "PLUGIN_TIMER_DATA" extra,
 * also inside the reminder alarm's PendingIntent.
 */
public class TimerData implements Serializable {
    // Row id; also the alarm, PendingIntent and notification id.
    public int id;
    // Count direction: 1001 counts down to a future time, 1002 counts up from a past one.
    public int type;
    // Kind: 100000 other, 100001 birthday, 100002 commemoration, 100201 couples.
    public int subType;
    public String title;
    public long time;
    // Prefix of the couples photo paths.
    public String iconPath;
    public int notifySwitch;
    public int notificationBarSwitch;
    public int uuid;
    // Text and mode (0 ongoing, 1 ticker) of the reminder notification.
    public String content;
    public int remindMode;

    public TimerData() {
    }

    /**
     * Reads by column index, in the table's order: _id, type, sub_type, title, time, icon_path,
     * notify_switch, notification_bar_switch, uuid.
     */
    public TimerData(Cursor c) {
        id = c.getInt(0);
        type = c.getInt(1);
        subType = c.getInt(2);
        title = c.getString(3);
        time = c.getLong(4);
        iconPath = c.getString(5);
        notifySwitch = c.getInt(6);
        notificationBarSwitch = c.getInt(7);
        uuid = c.getInt(8);
        content = title;
        remindMode = notificationBarSwitch == 1 ? 0 : 1;
    }
}
