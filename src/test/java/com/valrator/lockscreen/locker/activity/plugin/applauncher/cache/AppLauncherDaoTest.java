package com.valrator.lockscreen.locker.activity.plugin.applauncher.cache;

import com.valrator.lockscreen.locker.testing.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherDaoTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void chosenAppsComeBackInRankOrderAndAtMostEight() {
        AppLauncherDao dao = AppLauncherDao.getInstance(RuntimeEnvironment.getApplication());
        dao.deleteAll();
        // Saved as the picker saves its chosen tab: weight 10 - rank.
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            AppLauncherItem item = new AppLauncherItem();
            item.pkgName = "com.example.app" + i;
            rows.add(dao.toValues(item, 10 - i));
        }
        assertEquals(9, dao.insertAll(rows));

        ArrayList<String> packages = new ArrayList<>();
        HashMap<String, Long> ranks = new HashMap<>();
        dao.loadTopPackages(packages, ranks);
        assertEquals(8, packages.size());
        assertEquals("com.example.app0", packages.get(0));
        assertEquals(Long.valueOf(8), ranks.get("com.example.app7"));
        assertFalse(packages.contains("com.example.app8"));

        ArrayList<AppLauncherItem> items = new ArrayList<>();
        dao.loadTopItems(items);
        assertEquals("com.example.app1", items.get(1).pkgName);
        assertEquals(9, items.get(1).weight);

        dao.deletePackage("com.example.app0");
        dao.loadTopPackages(packages, ranks);
        assertEquals("com.example.app1", packages.get(0));
    }
}
