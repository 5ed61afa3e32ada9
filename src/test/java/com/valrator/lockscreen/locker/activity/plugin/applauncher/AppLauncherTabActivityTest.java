package com.valrator.lockscreen.locker.activity.plugin.applauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.applauncher.cache.AppLauncherDao;
import com.valrator.lockscreen.locker.activity.plugin.applauncher.cache.AppLauncherItem;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.testing.LauncherApps;
import com.valrator.lockscreen.locker.testing.PluginsPage;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTabActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    private static ListView list(AppLauncherTabActivity picker, Class<? extends ListFragment> tab) {
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return ((ListFragment) fragment).getListView();
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static void showTab(AppLauncherTabActivity picker, int page) {
        ((ViewPager) picker.findViewById(R.id.pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the add or remove button of the app's row. */
    private static void tapApp(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((AppLauncherItem) list.getAdapter().getItem(i)).label)) {
                PluginsPage.tapCell(list, i, R.id.app_action_layout);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void atMostEightChosenAppsAreSavedInOrderForTheLockScreen() throws Exception {
        for (int i = 1; i <= 9; i++) {
            LauncherApps.install(context, "com.example.app" + i, "App " + i);
        }
        Intent intent = PluginsPage.tap(R.id.ll_plug_app_launch);
        assertEquals(AppLauncherTabActivity.class.getName(), intent.getComponent().getClassName());
        AppLauncherTabActivity picker = Robolectric.buildActivity(AppLauncherTabActivity.class, intent).setup().get();
        ListView all = list(picker, PickAppsFragment.class);
        ListView chosen = list(picker, SelectedAppsFragment.class);
        LauncherApps.waitForRows(all);

        showTab(picker, 1);
        for (int i = 8; i >= 1; i--) {
            tapApp(all, "App " + i);
        }
        tapApp(all, "App 9");
        assertEquals(context.getString(R.string.app_launch_max), ShadowToast.getTextOfLatestToast());
        showTab(picker, 0);
        assertEquals(8, chosen.getAdapter().getCount());
        tapApp(chosen, "App 7");
        showTab(picker, 1);
        // App 2, second in the other tab, stays chosen: a second tap adds nothing. App 9 takes the
        // freed place.
        tapApp(all, "App 2");
        tapApp(all, "App 9");
        picker.findViewById(R.id.positive_button).performClick();

        assertTrue(picker.isFinishing());
        ArrayList<AppLauncherItem> shortcuts = new ArrayList<>();
        AppLauncherDao.getInstance(context).loadTopItems(shortcuts);
        List<String> packages = new ArrayList<>();
        for (AppLauncherItem item : shortcuts) {
            packages.add(item.pkgName);
        }
        assertEquals(Arrays.asList("com.example.app8", "com.example.app6", "com.example.app5",
                "com.example.app4", "com.example.app3", "com.example.app2", "com.example.app1",
                "com.example.app9"), packages);
        assertTrue(new AppPrefs(context).getBoolean("MANU_INIT_APPS", false));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals("ACTION_CHANGE_APP", sent.get(sent.size() - 1).getAction());
    }
}
