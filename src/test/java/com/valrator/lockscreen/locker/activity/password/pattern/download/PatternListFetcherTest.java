package com.valrator.lockscreen.locker.activity.password.pattern.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
public class PatternListFetcherTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final List<Object> results = new ArrayList<>();

    @Test
    public void firstPageGivesThePatternsAndThePageAfterIsEmpty() throws Exception {
        PatternListFetcher fetcher = new PatternListFetcher(RuntimeEnvironment.getApplication());
        fetcher.setCallback(new PatternListFetcher.PatternListCallback() {
            @Override
            public void onItemsLoaded(List<OnlinePattern> items) {
                results.add(items);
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

        fetcher.fetchPage(0);
        server.waitFor(() -> results.size() == 1);
        @SuppressWarnings("unchecked")
        List<OnlinePattern> patterns = (List<OnlinePattern>) results.get(0);
        assertEquals(2, patterns.size());
        assertEquals("Dots", patterns.get(0).getTitle());
        assertTrue(patterns.get(0).getFree());
        assertTrue(patterns.get(0).getPattern().endsWith("/dots.zip"));
        assertEquals("Gems", patterns.get(1).getTitle());
        assertFalse(patterns.get(1).getFree());
        assertEquals("pattern_gems", patterns.get(1).getSku());
        Map<String, String> asked = server.received("/v1/diylocker/pattern").get(0).params;
        assertEquals("0", asked.get("page"));
        assertEquals("10", asked.get("size"));

        fetcher.fetchPage(1);
        server.waitFor(() -> results.size() == 2);
        assertEquals("empty", results.get(1));
    }
}
