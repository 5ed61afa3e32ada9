package com.valrator.lockscreen.locker.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class HttpRetrieverTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void fetchesTheResultsOfTheAskedCity() throws Exception {
        JSONObject london = HttpRetriever.fetchQueryResults("http://api.weather.example/v1/forecast?w=44418&u=c")
                .getJSONObject("channel");
        assertEquals("London", london.getJSONObject("location").getString("name"));
        assertEquals(11, london.getJSONObject("item").getJSONObject("condition").getInt("code"));
        JSONArray days = london.getJSONObject("item").getJSONArray("forecast");
        assertEquals(5, days.length());
        assertEquals(18, days.getJSONObject(0).getInt("high"));

        JSONObject newYork = HttpRetriever.fetchQueryResults("http://api.weather.example/v1/forecast?w=2459115&u=c")
                .getJSONObject("channel");
        assertEquals("New York", newYork.getJSONObject("location").getString("name"));
    }

    @Test
    public void unknownCityGivesNull() {
        assertNull(HttpRetriever.fetchQueryResults("http://api.weather.example/v1/forecast?w=1&u=c"));
    }

    @Test
    public void readsOverHttps() {
        String body = HttpRetriever.fetchUrlContent(
                "https://api1.lockerconfig.example/v1/diylocker/configuration?version_code=1&device_id=x&campaign=de");
        assertTrue(body, body != null && body.contains("\"search_show\":false"));
    }
}
