/*
 * Fetches a remote configuration as JSON, saves it, and when the config and the WALLPAPER_NOTIFY
 * setting allow, refreshes the three newest wallpapers and lock styles. fetchConfiguration builds
 * a query URL from version code, hashed device ID and country code, then queues a Volley GET whose
 * response is parsed into a RemoteConfig and stored. Both refresh paths work the same way: they
 * load a list, store the first three URLs in AppPrefs, and broadcast ACTION_SHOW_APP_MESSAGE only
 * when a stored first URL already existed and has changed. scheduleConfigUpdates arms a repeating
 * alarm that broadcasts an update action, which a receiver elsewhere handles. Every failure on
 * these paths is swallowed.
 */
package com.valrator.lockscreen.locker.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.config.RemoteConfig;
import com.valrator.lockscreen.locker.activity.lockstyle.online.ThemeListLoader;
import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternConfig;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperItem;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperLoader;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.AppPrefs;

import java.util.List;

import org.json.JSONObject;

public class LockerConfigUpdater {

    private static final String CONFIG_URL = "https://api1.lockerconfig.example/v1/diylocker/configuration?";

    /**
     * Fills the three placeholders in turn. For example, version code 42 gives
     * "...configuration?version_code=42&device_id=<hash>&campaign=<country>". If any lookup
     * throws, the bare base URL ending in "?" is returned with no parameters.
     */
    private static String buildConfigUrl(Context context) {
        String url = CONFIG_URL ;
        try {
            url = (CONFIG_URL + "version_code={0}&device_id={1}&campaign={2}")
                    .replace("{0}", String.valueOf(CommonUtils.getVersionCode
                            (context, context.getPackageName())))
                    .replace("{1}", CommonUtils.getDeviceIdHash(context))
                    .replace("{2}", CommonUtils.getCountryCode(context));
        } catch (Exception ignored) {
        }
        return url;
    }

    public static void fetchConfiguration(final Context context) {
        String configUrl = buildConfigUrl(context);
        // In Volley, method 0 is GET. The listener runs later, once the response arrives, so this
        // method returns before anything is saved.
        StringRequest request = new StringRequest(0, configUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty or null body is ignored, and so is malformed JSON, which throws inside
                // the try block. In both cases the previously saved configuration stays in place.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        RemoteConfig config = new RemoteConfig(object);
                        config.saveToPreferences(context);
                        // WALLPAPER_NOTIFY defaults to true and gates both refreshes, not only the
                        // wallpaper one.
                        boolean wallpaperNotifyEnable = new AppPrefs(context).getBoolean("WALLPAPER_NOTIFY", true);
                        if (config.getWallpaperNotice() && wallpaperNotifyEnable) {
                            updateWallpapers(context);
                        }
                        if (config.getStyleNotice() && wallpaperNotifyEnable) {
                            updateLockStyles(context);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Tagging with the class name lets all of these requests be cancelled together through
        // RequestQueue.cancelAll(tag).
        request.setTag(LockerConfigUpdater.class.getName());
        VolleyManager.getInstance().getRequestQueue().add(request);
    }

    private static void updateWallpapers(final Context context) {
        final WallpaperLoader loader = new WallpaperLoader(context);
        loader.setCallback(new WallpaperLoader.LoadCallback() {
            @Override
            public void onLoaded(List<WallpaperItem> items) {
                if (items != null) {
                    try {
                        AppPrefs prefs = new AppPrefs(context);
                        // The value read here is the first URL from the previous run; it is
                        // compared below with the new first URL.
                        String previousUrl = prefs.getString("LATEST_WALLPAPER_URL_ONE", "");
                        // Latest three wallpapers
                        WallpaperItem item0 = items.get(0);
                        // Needs at least three items. With fewer, get throws before any put, the
                        // catch swallows it, and nothing is stored or broadcast.
                        WallpaperItem item1 = items.get(1);
                        WallpaperItem item2 = items.get(2);

                        String newUrl = item0.imageUrl + "_320x480.jpg";

                        prefs.putString("LATEST_WALLPAPER_URL_ONE", newUrl);
                        prefs.putString("LATEST_WALLPAPER_URL_TWO", item1.imageUrl + "_320x480.jpg");
                        prefs.putString("LATEST_WALLPAPER_URL_THREE", item2.imageUrl + "_320x480.jpg");

                        SharedPrefStore.getInstance(LockerApplication.getInstance()).putString(
                                "LATEST_WALLPAPER_CATEGORY", item0.category);
                        // On the first run nothing is stored yet, so the URLs are saved without a
                        // broadcast. Later runs broadcast message type 5 only when the newest
                        // wallpaper differs.
                        if (!TextUtils.isEmpty(previousUrl) && !previousUrl.equals(newUrl)) {
                            Intent messageAction = new Intent("ACTION_SHOW_APP_MESSAGE");
                            messageAction.putExtra("EXTRA_MESSAGE_TYPE", 5);
                            context.sendBroadcast(messageAction);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // The loader is released on every callback path, whether the load succeeded,
                // failed or returned nothing.
                loader.release();
            }

            @Override
            public void onError() {
                loader.release();
            }

            @Override
            public void onEmpty() {
                loader.release();
            }
        });
        // The callback must be set before this load starts, or its result would have nowhere to
        // go.
        loader.loadBanner();
    }

    private static void updateLockStyles(final Context context) {
        final ThemeListLoader loader = new ThemeListLoader(context);
        loader.setCallback(new ThemeListLoader.ThemeListCallback() {
            @Override
            public void onThemesLoaded(List<PatternConfig> patternConfigs) {
                if (patternConfigs != null) {
                    try {
                        AppPrefs prefs = new AppPrefs(context);
                        String previousUrl = prefs.getString("LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_ONE", "");

                        // As with wallpapers, fewer than three configs throw here before any put,
                        // so nothing changes.
                        PatternConfig item0 = patternConfigs.get(0);
                        PatternConfig item1 = patternConfigs.get(1);
                        PatternConfig item2 = patternConfigs.get(2);

                        prefs.putString("LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_ONE", item0.getThumbnail());
                        prefs.putString("LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_TWO", item1.getThumbnail());
                        prefs.putString("LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_THREE", item2.getThumbnail());
                        // Thumbnails are compared without a suffix. A change in the first one
                        // after a previous run broadcasts message type 6.
                        if (!TextUtils.isEmpty(previousUrl) && !previousUrl.equals(item0.getThumbnail())) {
                            Intent messageAction = new Intent("ACTION_SHOW_APP_MESSAGE");
                            messageAction.putExtra("EXTRA_MESSAGE_TYPE", 6);
                            context.sendBroadcast(messageAction);
                        }

                    } catch (Exception ignored) {
                    }
                }
                loader.release();
            }

            @Override
            public void onLoadFailed() {
                loader.release();
            }

            @Override
            public void onLoadEmpty() {
                loader.release();
            }
        });
        loader.requestFeatured();
    }

    /**
     * RTC alarms do not wake the device; the first alarm fires right away because its trigger time
     * is now.
     */
    public static void scheduleConfigUpdates(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // every four hours
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                    14400000L, createUpdatePendingIntent(context));
        }
    }

    /**
     * Request code 0, the same action and FLAG_UPDATE_CURRENT give the same PendingIntent on every
     * call, so calling scheduleConfigUpdates again replaces the alarm instead of adding a second
     * one.
     */
    private static PendingIntent createUpdatePendingIntent(Context context) {
        Intent intent = new Intent("ACTION_UODATE_CONFIGURATION");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
