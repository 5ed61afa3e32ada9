package com.valrator.lockscreen.locker.ztui.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    @Test
    public void swipeOpensTheRowMenuAndATapReportsRowAndButton() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete = new SwipeMenuItem(activity);
                delete.setBackground(new ColorDrawable(Color.RED));
                delete.setWidth(100);
                menu.addMenuItem(delete);
            }
        });
        final int[] clicked = {-1, -1};
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked[0] = position;
                clicked[1] = index;
                return false;
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"one", "two", "three"}));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        float right = list.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 40, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 150, y);
        touch(list, MotionEvent.ACTION_UP, right - 150, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(-100f, row.getChildAt(1).getTranslationX(), 0.5f);

        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, clicked[0]);
        assertEquals(0, clicked[1]);
        // The listener returned false, so the row closed again.
        assertEquals(0f, row.getChildAt(1).getTranslationX(), 0.5f);
    }

    private static void touch(SwipeMenuListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
