/*
 * Keeps the VIP flag and feature switches in the VIPSharedPref file, each a boolean under a fixed
 * key that reads as false until set. The named getters and setters all go through the generic
 * getBoolean and putBoolean pair, and two group setters flip three switches together. Every write
 * commits one key at a time, so a group setter makes three separate disk writes and a reader
 * between them can see a partly updated group.
 */
package com.valrator.lockscreen.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class VipPrefs {
    private SharedPreferences prefs;
    private String SHARED_PREF_NAME = "VIPSharedPref";

    private Context appContext;

    public VipPrefs(Context context) {
        // Holding the application context rather than the caller's means this object does not keep
        // an activity alive.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    public boolean isVipUser() {
        return getBoolean("IS_VIP_USER", false);
    }

    public void setVipUser(boolean value) {
        putBoolean("IS_VIP_USER", value);
    }

    public boolean isAdSwitchOn() {
        return getBoolean("SWITCH_AD", false);
    }

    public void setAdSwitch(boolean value) {
        putBoolean("SWITCH_AD", value);
    }

    public boolean isRightScreenOn() {
        return getBoolean("SWITCH_RIGHT_SCREEN", false);
    }

    public void setRightScreen(boolean value) {
        putBoolean("SWITCH_RIGHT_SCREEN", value);
    }

    public boolean isRightScreenWeatherOn() {
        return getBoolean("SWITCH_RIGHT_SCREEN_WEATHER ", false);
    }

    public void setRightScreenWeather(boolean value) {
        putBoolean("SWITCH_RIGHT_SCREEN_WEATHER ", value);
    }

    public boolean isRightScreenNewsOn() {
        return getBoolean("SWITCH_RIGHT_SCREEN_NEWS", false);
    }

    public void setRightScreenNews(boolean value) {
        putBoolean("SWITCH_RIGHT_SCREEN_NEWS", value);
    }

    public boolean isScreenToolOn() {
        return getBoolean("SWITCH_SCREEN_TOOL", false);
    }

    public void setScreenTool(boolean value) {
        putBoolean("SWITCH_SCREEN_TOOL", value);
    }

    public boolean isScreenSearchOn() {
        return getBoolean("SWITCH_SCREEN_SEARCH", false);
    }

    public void setScreenSearch(boolean value) {
        putBoolean("SWITCH_SCREEN_SEARCH", value);
    }

    /**
     * Set when a store check or a purchase makes the user VIP for the first time.
     */
    public void setJustBecameVip(boolean value) {
        putBoolean("JUST_BECAME_VIP", value);
    }

    /**
     * The VIP feature switches of the lock screen: no ads, screen tools and search.
     */
    public void setPremiumEnabled(boolean value) {
        // Three separate commits in this order; if a later one fails, the earlier switches stay
        // written.
        setAdSwitch(value);
        setScreenTool(value);
        setScreenSearch(value);
    }

    /**
     * The VIP switches of the right screen and its weather and news parts.
     */
    public void setPremiumStyleEnabled(boolean value) {
        // Same pattern as setPremiumEnabled: one commit per switch, right screen first, then
        // weather, then news.
        setRightScreen(value);
        setRightScreenWeather(value);
        setRightScreenNews(value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * commit() finishes the write before returning and blocks the calling thread while it does.
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
