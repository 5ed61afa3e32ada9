package com.valrator.lockscreen.locker.activity.plugin.notification.data;

import com.valrator.lockscreen.locker.testing.Singletons;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NotificationDaoTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void storesPackagesInOrderAndClears() {
        NotificationDao dao = NotificationDao.getInstance(RuntimeEnvironment.getApplication());
        dao.clearAll();
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (String pkg : new String[]{"com.whatsapp", "com.facebook.orca"}) {
            AppInfo info = new AppInfo();
            info.pkgName = pkg;
            rows.add(dao.toContentValues(info));
        }
        assertEquals(2, dao.insertAll(rows));

        ArrayList<String> names = new ArrayList<>();
        HashMap<String, Long> ids = new HashMap<>();
        dao.loadPackageNamesWithIds(names, ids);
        assertEquals(Arrays.asList("com.whatsapp", "com.facebook.orca"), names);
        assertEquals(Long.valueOf(2), ids.get("com.facebook.orca"));

        dao.clearAll();
        dao.loadPackageNames(names);
        assertEquals(0, names.size());
    }
}
