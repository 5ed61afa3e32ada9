package com.valrator.lockscreen.locker.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrator.lockscreen.locker.prefs.BasedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void serverValuesLandInThePreferencesTheirReadersUse() throws Exception {
        BasedPrefs prefs = new BasedPrefs(RuntimeEnvironment.getApplication());
        prefs.putString("search_url", "http://search.example/?q=%s");
        RemoteConfig config = new RemoteConfig(new JSONObject(
                "{\"update_link\":\"com.example.app\",\"update_notice\":5,\"search_show\":false,"
                        + "\"inner_ad_percent\":0.25,\"style_notice\":true}"));

        config.saveToPreferences(RuntimeEnvironment.getApplication());

        assertEquals("com.example.app", prefs.getString("update_link", ""));
        assertEquals(5, prefs.getInt("update_notice", 12));
        assertFalse(prefs.getBoolean("search_show", true));
        assertEquals(0.25f, prefs.getFloat("inner_ad_percent", 0f), 0.0001f);
        assertEquals("http://search.example/?q=%s", prefs.getString("search_url", ""));
        assertTrue(config.getStyleNotice());
        assertFalse(config.getWallpaperNotice());
    }
}
