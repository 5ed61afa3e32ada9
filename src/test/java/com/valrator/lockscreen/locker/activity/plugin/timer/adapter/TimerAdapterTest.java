package com.valrator.lockscreen.locker.activity.plugin.timer.adapter;

import com.valrator.lockscreen.locker.testing.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimerAdapterTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    private static TimerData timer(int type, int subType, long time) {
        TimerData data = new TimerData();
        data.type = type;
        data.subType = subType;
        data.title = "t" + subType;
        data.time = time;
        return data;
    }

    private static String dayText(TimerAdapter adapter, int position, Activity activity) {
        View row = adapter.getView(position, null, new FrameLayout(activity));
        return ((TextView) row.findViewById(R.id.tv_plug_timer_day)).getText().toString();
    }

    @Test
    public void rowsCountDownToTheNextBirthdayAndMarkPassedDates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        lastYear.add(Calendar.DAY_OF_MONTH, 10);
        long tenDaysAgo = System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000;

        TimerAdapter adapter = new TimerAdapter(activity);
        adapter.addItems(Arrays.asList(
                timer(1001, 100001, lastYear.getTimeInMillis()),
                timer(1001, 100000, tenDaysAgo),
                timer(1002, 100002, tenDaysAgo),
                timer(1002, 100201, tenDaysAgo)));

        // A birthday from last year counts down to this year's date, 10 days ahead.
        assertEquals("10", dayText(adapter, 0, activity));
        assertEquals(activity.getString(R.string.plugin_timer_pass), dayText(adapter, 1, activity));
        // A past anniversary counts up.
        assertEquals("10", dayText(adapter, 2, activity));
        assertTrue(adapter.hasCouples());
        assertEquals(0, adapter.getItemViewType(3));
        assertTrue(dayText(adapter, 3, activity).startsWith("10 "));

        // A row whose day-end label was hidden for a passed date shows it again when reused.
        FrameLayout parent = new FrameLayout(activity);
        View row = adapter.getView(1, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.tv_plug_timer_day_end).getVisibility());
        adapter.getView(2, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_plug_timer_day_end).getVisibility());
    }
}
