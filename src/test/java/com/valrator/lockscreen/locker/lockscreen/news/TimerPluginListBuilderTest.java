package com.valrator.lockscreen.locker.lockscreen.news;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimerPluginListBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LinearLayout container = new LinearLayout(context);

    private static TimerData timer(int subType, int type, String title, LocalDate day) {
        TimerData data = new TimerData();
        data.subType = subType;
        data.type = type;
        data.title = title;
        data.time = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return data;
    }

    private String text(int row, int id) {
        return ((TextView) container.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void eachTimerGetsARowWithItsTitleAndDays() {
        LocalDate today = LocalDate.now();
        new TimerPluginListBuilder(context, container).populate(Arrays.asList(
                timer(100000, 1001, "Holiday", today.plusDays(10)),
                timer(100002, 1002, "Wedding", today.minusDays(30))));

        assertEquals(2, container.getChildCount());
        assertEquals("Holiday", text(0, R.id.tv_plug_timer_title));
        assertEquals("10", text(0, R.id.tv_plug_timer_day));
        assertEquals("Wedding", text(1, R.id.tv_plug_timer_title));
        assertEquals("30", text(1, R.id.tv_plug_timer_day));
    }

    @Test
    public void aPassedCountdownSaysSoAndABirthdayCountsToItsNextYear() {
        LocalDate today = LocalDate.now();
        LocalDate birthday = today.plusDays(3).getDayOfMonth() == 29 ? today.plusDays(4) : today.plusDays(3);
        new TimerPluginListBuilder(context, container).populate(Arrays.asList(
                timer(100000, 1001, "Exam", today.minusDays(2)),
                timer(100001, 1001, "Birthday", birthday.minusYears(1))));

        assertEquals(context.getString(R.string.plugin_timer_pass), text(0, R.id.tv_plug_timer_day));
        assertEquals(View.GONE, container.getChildAt(0).findViewById(R.id.tv_plug_timer_day_end).getVisibility());
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(today, birthday)), text(1, R.id.tv_plug_timer_day));
        // Populating again replaces the rows.
        new TimerPluginListBuilder(context, container).populate(Arrays.asList(timer(100000, 1001, "Exam", today)));
        assertEquals(1, container.getChildCount());
    }
}
