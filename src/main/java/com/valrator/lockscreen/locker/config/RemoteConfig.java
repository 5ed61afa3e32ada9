package com.valrator.lockscreen.locker.config;

import android.content.Context;

import com.valrator.lockscreen.locker.prefs.BasedPrefs;

import org.json.JSONObject;

/**
 * The configuration the server sends (LockerConfigUpdater). saveToPreferences copies the keys it
 * holds into BasedPrefs under the same names, where the lock screen, search and ad code read
 * them; keys missing from the response keep their stored values.
 */
public class RemoteConfig {

    private static final String[] STRING_KEYS = {"update_link", "search_url"};
    private static final String[] INT_KEYS = {"update_notice", "search_show_time"};
    private static final String[] BOOLEAN_KEYS = {"search_sdk", "search_bar_word", "ask_show_word",
            "shuffle_wallpaper_ads", "style_show_ad", "search_show"};

    private final JSONObject json;

    public RemoteConfig(JSONObject json) {
        this.json = json;
    }

    public void saveToPreferences(Context context) {
        BasedPrefs prefs = new BasedPrefs(context);
        for (String key : STRING_KEYS) {
            if (json.has(key)) {
                prefs.putString(key, json.optString(key));
            }
        }
        for (String key : INT_KEYS) {
            if (json.has(key)) {
                prefs.putInt(key, json.optInt(key));
            }
        }
        for (String key : BOOLEAN_KEYS) {
            if (json.has(key)) {
                prefs.putBoolean(key, json.optBoolean(key));
            }
        }
        if (json.has("inner_ad_percent")) {
            prefs.putFloat("inner_ad_percent", (float) json.optDouble("inner_ad_percent"));
        }
    }

    /**
     * Whether new wallpapers are announced on the lock screen.
     */
    public boolean getWallpaperNotice() {
        return json.optBoolean("wallpaper_notice", false);
    }

    public boolean getStyleNotice() {
        return json.optBoolean("style_notice", false);
    }
}
