package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;

/**
 * The calendar plugin of the lock screen (root of R.layout.view_plugin_calendar): the clock, the
 * date with its weekday, a greeting line and the battery, in the colour and date size chosen in
 * the plugin editor. The clock and date sit in the tappable plugin_calendar_text block.
 */
public class LockPluginCalendarView extends LinearLayout {

    private TextView dateText;
    private TextView greetingText;
    private TextView batteryText;

    public LockPluginCalendarView(Context context) {
        super(context);
    }

    public LockPluginCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateText = (TextView) findViewById(R.id.plugin_calendar_date);
        greetingText = (TextView) findViewById(R.id.plugin_calendar_greeting);
        batteryText = (TextView) findViewById(R.id.battery);
        refresh();
    }

    /** Shows today's date in the stored calendar colour and date size. */
    public void refresh() {
        BasedPrefs prefs = new BasedPrefs(getContext());
        int color = prefs.getInt("PLUGIN_CALENDAR_COLOR",
                getResources().getColor(R.color.plugin_calendar_color));
        dateText.setText(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR));
        // The editor previews the stored date size at this scale.
        dateText.setTextSize(prefs.getFloat("PLUGIN_CALENDAR_DATE_SIZE_ONE", 44.0f) * 0.35f);
        dateText.setTextColor(color);
        greetingText.setTextColor(color);
        batteryText.setTextColor(color);
    }

    /** Shows the clock's greeting ("update_time" broadcast); an empty one hides the line. */
    public void updateTime(String greeting) {
        greetingText.setText(greeting);
        greetingText.setVisibility(TextUtils.isEmpty(greeting) ? GONE : VISIBLE);
    }

    /** Previews pass false so that a tap on the clock does not open the plugin editor. */
    public void setClickEnabled(boolean enabled) {
        findViewById(R.id.plugin_calendar_text).setClickable(enabled);
    }
}
