package com.valrator.lockscreen.locker.activity.lockstyle.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class ThemeListLoaderTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final List<Object> results = new ArrayList<>();

    @Test
    public void aPageOfThemesComesWithLinksAndPreviewsAndThePageAfterIsEmpty() throws Exception {
        ThemeListLoader loader = new ThemeListLoader(RuntimeEnvironment.getApplication());
        loader.setCallback(new ThemeListLoader.ThemeListCallback() {
            @Override
            public void onThemesLoaded(List<PatternConfig> themes) {
                results.add(themes);
            }

            @Override
            public void onLoadFailed() {
                results.add("failed");
            }

            @Override
            public void onLoadEmpty() {
                results.add("empty");
            }
        });

        loader.loadPage(1);
        server.waitFor(() -> results.size() == 1);
        @SuppressWarnings("unchecked")
        List<PatternConfig> themes = (List<PatternConfig>) results.get(0);
        assertEquals(4, themes.size());
        PatternConfig aurora = themes.get(0);
        assertEquals("Aurora", aurora.getName());
        // A theme from the theme server links to its zip; one from the store to its store page.
        assertTrue(aurora.getTitle().endsWith("/aurora.zip"));
        assertTrue(aurora.getThumbnail().endsWith("/aurora/preview.jpg"));
        assertEquals("com.example.locktheme.tide", themes.get(2).getDescription());
        assertEquals("1", server.received("/contents/lockmtr").get(0).params.get("page"));

        loader.loadPage(2);
        server.waitFor(() -> results.size() == 2);
        assertEquals("empty", results.get(1));
    }
}
