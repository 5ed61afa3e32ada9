package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.valrator.lockscreen.locker.R;

import java.util.Calendar;

/**
 * A date picker above a time picker; the pair is read as one local date and time (seconds 0).
 */
public class DateTimePicker extends LinearLayout {

    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_date_time_picker, this);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
    }

    /** month is 0-based, as in Calendar. */
    public void setDateTime(int year, int month, int day, int hour, int minute) {
        datePicker.updateDate(year, month, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    /** A Calendar field (YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE) of the shown time. */
    public int get(int field) {
        return shownTime().get(field);
    }

    public long getDateTimeMillis() {
        return shownTime().getTimeInMillis();
    }

    private Calendar shownTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return calendar;
    }
}
