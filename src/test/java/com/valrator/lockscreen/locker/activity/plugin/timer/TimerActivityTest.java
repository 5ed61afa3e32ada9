package com.valrator.lockscreen.locker.activity.plugin.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerDao;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;
import com.valrator.lockscreen.locker.service.TimerNotificationService;
import com.valrator.lockscreen.locker.testing.PluginsPage;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.ztui.DateTimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    /** Adds a timer through its button of the add menu and the editor's date dialog. */
    private static void addTimer(TimerActivity list, int button, String title, int year, Calendar day, int hour) {
        list.findViewById(button).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        TimerDetailsActivity details = Robolectric.buildActivity(TimerDetailsActivity.class, edit.intent).setup().get();
        ((EditText) details.findViewById(R.id.edit_plug_timer_title)).setText(title);
        details.findViewById(R.id.rl_plug_timer_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DateTimePicker) dialog.findViewById(R.id.dateTimePicker)).setDateTime(year,
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, 0);
        dialog.findViewById(R.id.setDateTime).performClick();
        details.findViewById(R.id.button_apply).performClick();
        assertTrue(details.isFinishing());
        shadowOf(list).receiveResult(edit.intent, shadowOf(details).getResultCode(), null);
    }

    @Test
    public void remindersOfTwoTimersArePostedOnTheMorningOfTheirDay() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ActivityController<TimerActivity> screen =
                Robolectric.buildActivity(TimerActivity.class, PluginsPage.tap(R.id.img_timer)).setup();
        TimerActivity list = screen.get();

        addTimer(list, R.id.fbtn_plugin_timer_other, "Trip", tomorrow.get(Calendar.YEAR), tomorrow, 20);
        // A birthday given with the year of birth comes round every year.
        addTimer(list, R.id.fbtn_plugin_timer_birthday, "Mum", 1990, tomorrow, 12);
        assertEquals(2, ((ListView) list.findViewById(R.id.recl_plug_timer)).getAdapter().getCount());
        assertEquals(2, new TimerDao(context).queryAll().size());
        screen.destroy();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> reminders = new ArrayList<>(alarms.getScheduledAlarms());
        assertEquals(2, reminders.size());
        for (ShadowAlarmManager.ScheduledAlarm reminder : reminders) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(reminder.triggerAtTime);
            assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
            shadowOf(context).clearStartedServices();
            alarms.fireAlarm(reminder);
            Intent fired = shadowOf(context).getNextStartedService();
            assertEquals(TimerNotificationService.class.getName(), fired.getComponent().getClassName());
            Robolectric.buildService(TimerNotificationService.class, fired).create().startCommand(0, 1);
        }

        ShadowNotificationManager posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        long deadline = System.currentTimeMillis() + 10000;
        while (posted.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        HashSet<String> texts = new HashSet<>();
        for (Notification notification : posted.getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertEquals(new HashSet<>(Arrays.asList("Trip", "Mum")), texts);
    }

    @Test
    public void aTimerNeedsADateAndAPastOneCountsUpWithoutReminder() {
        ActivityController<TimerActivity> screen = Robolectric.buildActivity(TimerActivity.class).setup();
        TimerActivity list = screen.get();
        list.findViewById(R.id.fbtn_plugin_timer_commemorationy).performClick();
        TimerDetailsActivity details = Robolectric.buildActivity(TimerDetailsActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();

        details.findViewById(R.id.button_apply).performClick();
        assertFalse(details.isFinishing());
        assertTrue(new TimerDao(context).queryAll().isEmpty());

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        addTimer(list, R.id.fbtn_plugin_timer_commemorationy, "Wedding", lastYear.get(Calendar.YEAR), lastYear, 10);
        TimerData wedding = new TimerDao(context).queryAll().get(0);
        assertEquals(1002, wedding.type);
        assertEquals(0, wedding.notifySwitch);
        screen.destroy();
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
