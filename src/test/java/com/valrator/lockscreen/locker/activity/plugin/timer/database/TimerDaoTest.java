package com.valrator.lockscreen.locker.activity.plugin.timer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerDaoTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static TimerData timer(int id, int type, int subType, String title, long time) {
        TimerData data = new TimerData();
        data.id = id;
        data.type = type;
        data.subType = subType;
        data.title = title;
        data.time = time;
        data.iconPath = "/data/couples_";
        data.notifySwitch = 1;
        data.notificationBarSwitch = 1;
        return data;
    }

    @Test
    public void savedTimersComeBackInTimeOrderWithTheirReminderText() {
        TimerDao dao = new TimerDao(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Saved the way the details screen saves a new timer: the row gets its own id.
        long birthdayId = dao.insert(dao.toValues(timer(-4711, 1001, 100001, "Birthday", now + 3 * DAY)));
        long coupleId = dao.insert(dao.toValues(timer(-4712, 1002, 100201, "Together", now - 400 * DAY)));

        List<TimerData> all = dao.queryAll();
        assertEquals(2, all.size());
        TimerData couple = all.get(0);
        assertEquals(coupleId, couple.id);
        assertEquals(100201, couple.subType);
        assertEquals(1002, couple.type);
        assertEquals("/data/couples_", couple.iconPath);
        TimerData birthday = all.get(1);
        assertEquals(birthdayId, birthday.id);
        assertEquals("Birthday", birthday.content);
        assertEquals(0, birthday.remindMode);

        // Only future (1001) timers are reminded; the couple timer is found by its kind.
        List<TimerData> timed = dao.queryTimedItems();
        assertEquals(1, timed.size());
        assertEquals(birthdayId, timed.get(0).id);
        assertEquals(coupleId, dao.queryCouples().id);
    }

    @Test
    public void updateAndDeleteFindTheRowByItsId() {
        TimerDao dao = new TimerDao(RuntimeEnvironment.getApplication());
        TimerData data = timer(0, 1001, 100000, "Trip", System.currentTimeMillis() + DAY);
        data.id = (int) dao.insert(dao.toValues(data));
        data.title = "Holiday";
        data.notificationBarSwitch = 0;
        assertEquals(1, dao.update(dao.toValuesWithId(data)));

        TimerData stored = dao.queryAll().get(0);
        assertEquals("Holiday", stored.title);
        assertEquals(1, stored.remindMode);

        assertEquals(1, dao.delete(stored));
        assertEquals(0, dao.queryAll().size());
        assertNull(dao.queryCouples());
    }
}
