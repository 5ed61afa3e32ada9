package com.valrator.lockscreen.locker.activity.wallpaper.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLoaderTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final List<Object> results = new ArrayList<>();

    @Test
    public void categoryPagesEndWithAnEmptyPage() throws Exception {
        WallpaperLoader loader = new WallpaperLoader(RuntimeEnvironment.getApplication(), "Landscape");
        loader.setCallback(new WallpaperLoader.LoadCallback() {
            @Override
            public void onLoaded(List<WallpaperItem> wallpapers) {
                results.add(wallpapers);
            }

            @Override
            public void onError() {
                results.add("error");
            }

            @Override
            public void onEmpty() {
                results.add("empty");
            }
        });

        loader.loadCategory(1);
        server.waitFor(() -> results.size() == 1);
        @SuppressWarnings("unchecked")
        List<WallpaperItem> wallpapers = (List<WallpaperItem>) results.get(0);
        assertEquals(2, wallpapers.size());
        assertEquals("Peak", wallpapers.get(0).title);
        assertEquals("Landscape", wallpapers.get(0).category);
        assertEquals(200, wallpapers.get(0).downloadCount);
        assertTrue(wallpapers.get(0).imageUrl.endsWith("/peak.jpg"));
        assertTrue(wallpapers.get(1).downloadRecordUrl.startsWith("http://wallpapers.example/record/download"));
        Map<String, String> asked = server.received("/wallpaper").get(0).params;
        assertEquals("1", asked.get("page"));
        assertEquals("17", asked.get("size"));
        assertEquals("Landscape", asked.get("category"));

        loader.loadCategory(2);
        server.waitFor(() -> results.size() == 2);
        assertEquals("empty", results.get(1));
    }
}
