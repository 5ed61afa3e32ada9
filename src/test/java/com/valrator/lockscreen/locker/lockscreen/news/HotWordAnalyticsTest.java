package com.valrator.lockscreen.locker.lockscreen.news;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valrator.lockscreen.locker.LockerApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class HotWordAnalyticsTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void reportsTheTappedHotWordWithItsFilledSearchUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LockerApplication.sCurrentTag = null;
        LockerApplication.sNewsManager = null;
        new NewsRepository().loadAll(context);
        server.waitFor(() -> LockerApplication.sCurrentTag != null && LockerApplication.sNewsManager != null);

        // As the hot-word card does on a tap.
        NewsItem item = LockerApplication.sNewsManager.getHotWords().get(0);
        HotWordAnalytics analytics = new HotWordAnalytics(context);
        String searchUrl = analytics.fillTemplate(LockerApplication.sCurrentTag, item.getTitle(), context);
        analytics.sendHotWordAnalytics(context, item, searchUrl);
        server.waitFor(() -> !server.received("/analytics/hotwords").isEmpty());

        Map<String, String> sent = server.received("/analytics/hotwords").get(0).params;
        assertEquals("Moon", sent.get("title"));
        assertEquals("moon", sent.get("keyword"));
        assertEquals("theme_apply", sent.get("source"));
        // The search URL goes encoded, so its own query stays whole.
        assertEquals(searchUrl, sent.get("search_url"));
    }
}
