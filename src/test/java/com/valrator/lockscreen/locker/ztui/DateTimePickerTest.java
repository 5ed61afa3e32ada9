package com.valrator.lockscreen.locker.ztui;

import com.valrator.lockscreen.locker.testing.Singletons;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void returnsTheShownDateAndTime() {
        DateTimePicker picker = new DateTimePicker(RuntimeEnvironment.getApplication());
        picker.setDateTime(2031, Calendar.MARCH, 14, 21, 26);

        Calendar shown = Calendar.getInstance();
        shown.clear();
        shown.set(2031, Calendar.MARCH, 14, 21, 26);
        assertEquals(shown.getTimeInMillis(), picker.getDateTimeMillis());
        assertEquals(Calendar.MARCH, picker.get(Calendar.MONTH));
        assertEquals(14, picker.get(Calendar.DAY_OF_MONTH));
    }
}
