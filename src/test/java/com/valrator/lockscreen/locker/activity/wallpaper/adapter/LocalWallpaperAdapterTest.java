package com.valrator.lockscreen.locker.activity.wallpaper.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrator.lockscreen.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalWallpaperAdapterTest {

    @Test
    public void rowsReportTapsAndOnlyOtherWallpapersCanBeDeleted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        LocalWallpaperAdapter adapter = new LocalWallpaperAdapter(activity);
        adapter.setListener(new LocalWallpaperAdapter.LocalWallpaperListener() {
            @Override
            public void onItemDelete(int position, String path) {
                events.add("delete " + position + " " + path);
            }

            @Override
            public void onItemSelect(int position) {
                events.add("select " + position);
            }
        });
        adapter.getPaths().addAll(Arrays.asList("asset", "a", "b", "c"));
        adapter.setSelectedPosition(2);
        adapter.setDeleteMode(true);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        // The bundled wallpaper and the current one keep no delete button.
        int[] expected = {View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], list.getChildAt(i).findViewById(R.id.delete_image).getVisibility());
        }
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.select_image).getVisibility());

        list.getChildAt(1).performClick();
        list.getChildAt(3).findViewById(R.id.delete_image).performClick();
        assertEquals(Arrays.asList("select 1", "delete 3 c"), events);
    }
}
