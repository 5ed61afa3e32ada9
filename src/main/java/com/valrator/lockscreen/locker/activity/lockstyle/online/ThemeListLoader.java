/*
 * Fetches pages of online theme entries with Volley and turns them into PatternConfig items for a
 * ThemeListCallback. loadPage, requestLatest and requestFeatured build the same endpoint URL with
 * different page and size parameters. All three responses go through parseResponse, which reports
 * one of three outcomes: a list, empty or failed. Entries whose package already answers the theme
 * intent on this device are dropped, and ad placeholders are added every eleven entries when ads
 * are on. Every request carries TAG, so cancelRequests and release can cancel them.
 */
package com.valrator.lockscreen.locker.activity.lockstyle.online;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrator.lockscreen.locker.activity.lockstyle.db.ThemeDao;
import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternConfig;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.prefs.VunglePrefs;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.VolleyManager;
import com.valrator.lockscreen.locker.utils.request.TextResponseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeListLoader {

    /**
     * Static and shared by all instances, so cancelAll(TAG) cancels pending requests of every
     * ThemeListLoader, not just this one.
     */
    private final static String TAG = ThemeListLoader.class.getName();

    private Context context;

    private ThemeListCallback callback;

    private RequestQueue requestQueue;

    private final ThemeDao themeDao;

    private VunglePrefs vunglePrefs;

    private PackageManager packageManager;

    private boolean showAds = false;

    public ThemeListLoader(Context context) {
        this.context = context;

        this.vunglePrefs = new VunglePrefs(context);

        requestQueue = VolleyManager.getInstance().getRequestQueue();

        themeDao = new ThemeDao(this.context);
        packageManager = this.context.getPackageManager();

        // Fixed at construction; a later change to the VipPrefs switch is not seen by this
        // instance.
        showAds = !(new VipPrefs(context).isAdSwitchOn());
    }

    public void setCallback(ThemeListCallback callback) {
        this.callback = callback;
    }

    public void loadPage(int pageNumber) {
        requestPage(pageNumber);
    }

    public void cancelRequests() {
        if(requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
        VolleyManager.getInstance().initCache();
    }

    /**
     * The callback is cleared first, so a response that still arrives is parsed but reported to no
     * one.
     */
    public void release() {
        setCallback(null);

        if(requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    private void requestPage(int pageNumber) {
        // Both the response and the error come back to this loader, and the outcome reaches only
        // the callback set at delivery time.
        TextResponseRequest request = new TextResponseRequest(
            Request.Method.GET,
            buildPageUrl(pageNumber),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ThemeListLoader.this.parseResponse(response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ThemeListLoader.this.notifyError();
                }
            }
        );

        request.setTag(TAG);
        requestQueue.add(request);
    }

    public void requestLatest() {
        TextResponseRequest request = new TextResponseRequest(
            Request.Method.GET,
            buildLatestUrl(),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ThemeListLoader.this.parseResponse(response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ThemeListLoader.this.notifyError();
                }
            }
        );

        request.setTag(TAG);
        requestQueue.add(request);
    }

    public void requestFeatured() {
        // Uses a plain Volley StringRequest, while the other two requests use TextResponseRequest;
        // all three share the same parsing.
        StringRequest request = new StringRequest(
            Request.Method.GET,
            buildFeaturedUrl(),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ThemeListLoader.this.parseResponse(response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ThemeListLoader.this.notifyError();
                }
            }
        );

        request.setTag(TAG);
        requestQueue.add(request);
    }

    private void parseResponse(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            // optJSONArray returns null when data is missing or is not an array, and that case is
            // treated as empty.
            JSONArray dataArr = responseObj.optJSONArray("data");

            if(dataArr == null
                || (dataArr != null && dataArr.length() <= 0)) {
                notifyEmpty();

                return;
            }

            List<PatternConfig> configs = new ArrayList<>();

            JSONObject dataItem;

            int scType;
            int sourceType;
            final int TYPE_GP = 1;
            final int TYPE_HM = 2;

            String title, gpLink, previewImgUrl, coverImgUrl, pkName;

            PatternConfig patternConfig;

            String install = "home.solo.locker.free.THEMES";

            Intent i = new Intent(install);
            i.addCategory(Intent.CATEGORY_DEFAULT);

            // Activities that answer this action with the default category are looked up once per
            // response and used below to drop themes already present.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(i, 0);

            for(int n = 0; n < dataArr.length(); n ++) {
                dataItem = dataArr.getJSONObject(n);

                boolean isAppInstalled = false;

                scType = dataItem.optInt("sc_type");

                // sc_type 2 maps to TYPE_GP; any other value, including a missing field read as 0,
                // maps to TYPE_HM.
                sourceType = (scType == 2) ? TYPE_GP : TYPE_HM;

                title = dataItem.optString("name");

                gpLink = dataItem.optString("gp_link");
                previewImgUrl = dataItem.optString("preview_img");
                coverImgUrl = dataItem.optString("cover_img");
                pkName = dataItem.optString("pk_name");

                if(!TextUtils.isEmpty(gpLink)) {
                    // A stored boolean keyed by gp_link sets isAppInstalled; an empty link leaves
                    // it false.
                    isAppInstalled = vunglePrefs.getBoolean(gpLink, false);
                }

                patternConfig = new PatternConfig(title,
                    gpLink,
                    pkName,
                    previewImgUrl,
                    coverImgUrl,
                    true,
                    "",
                    scType, sourceType,
                    false,
                    isAppInstalled);

                configs.add(patternConfig);

                // remove app that has already in device
                if(configs != null && configs.size() > 0) {
                    for (ResolveInfo info : resolveInfos) {
                        if (info.activityInfo.packageName != null
                            && info.activityInfo.packageName.equalsIgnoreCase(pkName)) {
                            // Removes the entry just added when any matching activity's package
                            // equals pk_name, ignoring case.
                            configs.remove(patternConfig);
                        }
                    }
                }

                // add ad banner
                if ((n % 11 == 0) && (n != 0) && showAds) {
                    // For n = 11, 22 and so on, i.e. after the 12th and 23rd entries of data, a
                    // placeholder with both types 99 is appended, even when that entry was just
                    // removed. The n != 0 test is needed because 0 % 11 is also 0.
                    configs.add(new PatternConfig("", "", "", "", "", true, "", 99, 99, true, isAppInstalled));
                }
            }

            if(configs == null
            || (configs != null && configs.size() <= 0)) {
                // Reached when every entry was removed; if only ad placeholders remain, the list
                // is still reported as loaded.
                notifyEmpty();
            } else {
                notifySuccess(configs);
            }
        } catch (Exception e) {
            // A body that is not JSON, or a non-object element in data, lands here and is reported
            // as a failure.
            notifyError();
        }
    }

    private String buildPageUrl(int pageNumber) {
        // Requests a page of 12 entries. campaign is the lower-cased country of the current
        // locale, and version_code comes from CommonUtils for this app's package.
        return new StringBuffer()
            .append("http://api.lockthemes.example/contents/lockmtr")
            .append("?page=").append(pageNumber)
            .append("&size=").append(12)
            .append("&device_id=").append(CommonUtils.getDeviceIdHash(context))
            .append("&campaign=").append(context.getResources().getConfiguration().locale.getCountry().toLowerCase())
            .append("&version_code=").append(CommonUtils.getVersionCode(context, "com.valrator.lockscreen.locker"))
            .toString();
    }

    private String buildLatestUrl() {
        // Has no page parameter and asks for size 30.
        return new StringBuffer()
            .append("http://api.lockthemes.example/contents/lockmtr")
            .append("?size=").append(30)
            .append("&device_id=").append(CommonUtils.getDeviceIdHash(context))
            .append("&campaign=").append(context.getResources().getConfiguration().locale.getCountry().toLowerCase())
            .append("&version_code=").append(CommonUtils.getVersionCode(context, "com.valrator.lockscreen.locker"))
            .toString();
    }

    private String buildFeaturedUrl() {
        // Always requests page 1 with size 3.
        return new StringBuffer()
            .append("http://api.lockthemes.example/contents/lockmtr")
            .append("?page=").append(1)
            .append("&size=").append(3)
            .append("&device_id=").append(CommonUtils.getDeviceIdHash(context))
            .append("&campaign=").append(context.getResources().getConfiguration().locale.getCountry().toLowerCase())
            .append("&version_code=").append(CommonUtils.getVersionCode(context, "com.valrator.lockscreen.locker"))
            .toString();
    }

    private void notifySuccess(List<PatternConfig> configs) {
        if(callback != null) {
            callback.onThemesLoaded(configs);
        }
    }

    private void notifyError() {
        if(callback != null) {
            callback.onLoadFailed();
        }
    }

    private void notifyEmpty() {
        if(callback != null) {
            callback.onLoadEmpty();
        }
    }

    public interface ThemeListCallback {
        void onThemesLoaded(List<PatternConfig> themes);
        void onLoadFailed();
        void onLoadEmpty();
    }

}
