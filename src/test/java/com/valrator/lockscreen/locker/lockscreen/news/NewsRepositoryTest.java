package com.valrator.lockscreen.locker.lockscreen.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valrator.lockscreen.locker.LockerApplication;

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
public class NewsRepositoryTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final NewsRepository repository = new NewsRepository();
    private final List<Integer> results = new ArrayList<>();

    @Test
    public void loadsTheNewsThenAsksOnlyForNewerOnes() throws Exception {
        repository.setNewsListener(new NewsRepository.NewsListener() {
            @Override
            public void onResult(int resultCode) {
            }

            @Override
            public void onNewsResult(int resultCode) {
                results.add(resultCode);
            }
        });

        repository.loadNews(context);
        server.waitFor(() -> results.size() == 1);
        assertEquals(200, (int) results.get(0));
        assertEquals(6, LockerApplication.sNewsCards.size());
        assertEquals("1718010000", LockerApplication.sNewsCards.get(0).getSummary());

        // The top item's time is the next request's cursor; nothing is newer, so "no news" (402).
        repository.loadNews(context);
        server.waitFor(() -> results.size() == 2);
        assertEquals(402, (int) results.get(1));
        Map<String, String> second = server.received("/v1/diylocker/sidebar").get(1).params;
        assertEquals("1", second.get("op"));
        assertEquals("1718010000", second.get("time"));
    }

    @Test
    public void loadsTheHotWordsAndTheSearchTemplate() throws Exception {
        LockerApplication.sCurrentTag = null;
        repository.setStatusListener(results::add);

        repository.loadAll(context);
        server.waitFor(() -> results.size() == 1 && LockerApplication.sCurrentTag != null);
        assertEquals(200, (int) results.get(0));
        HotWordInfo hotWords = LockerApplication.sNewsManager;
        assertEquals("Hot words", hotWords.getKeyword());
        assertEquals(12, hotWords.getHotWords().size());
        assertEquals("moon", hotWords.getHotWords().get(0).getTag());
        assertTrue(hotWords.getHotWords().get(0).isRead());
        assertFalse(hotWords.getHotWords().get(3).isRead());
        assertTrue(LockerApplication.sCurrentTag.contains("q={query}"));
    }
}
