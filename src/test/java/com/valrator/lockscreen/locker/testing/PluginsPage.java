package com.valrator.lockscreen.locker.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.MainActivity;

import org.robolectric.Robolectric;

/**
 * The Plugins page of the main screen, reached as a user does: MainActivity opens, its pager goes
 * to the fourth page (PluginSettingsFragment), and a row is tapped.
 */
public final class PluginsPage {

    private PluginsPage() {
    }

    public static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the row and returns the screen it starts. */
    public static Intent tap(int rowId) {
        MainActivity main = open();
        main.findViewById(rowId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the child viewId of the list or grid cell at position, bound as the adapter binds it. */
    public static void tapCell(AdapterView<?> list, int position, int viewId) {
        Adapter adapter = list.getAdapter();
        View cell = adapter.getView(position, null, (ViewGroup) list);
        cell.findViewById(viewId).performClick();
    }
}
