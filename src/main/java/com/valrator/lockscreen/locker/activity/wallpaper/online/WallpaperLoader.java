/*
 * Fetches pages of online wallpapers and reports them through a LoadCallback. Each load method
 * sends a GET request (method 0 in Volley) to the shared queue of VolleyManager, tagged with TAG
 * so release() can cancel it. Every success response goes through parseResponse, which turns its
 * "datas" array into WallpaperItems and calls exactly one of onLoaded, onEmpty or onError. Set the
 * callback before loading; results that arrive while it is null are dropped.
 */
package com.valrator.lockscreen.locker.activity.wallpaper.online;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.VolleyManager;
import com.valrator.lockscreen.locker.utils.request.TextResponseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperLoader {

    private static final String TAG = WallpaperLoader.class.getCanonicalName();
    private LoadCallback callback;
    private Context context;
    private RequestQueue requestQueue;
    private String category;

    public WallpaperLoader(Context context) {
        this(context, "");
    }

    public WallpaperLoader(Context context, String category) {
        // The application context is kept so a loader outliving an activity does not hold it.
        this.context = context.getApplicationContext();
        this.requestQueue = VolleyManager.getInstance().getRequestQueue();
        this.category = category;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void loadCategory(int page) {
        TextResponseRequest request = new TextResponseRequest(0, buildCategoryUrl(page, category),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError();
            }
        });
        // TAG is static, so every WallpaperLoader passes the same value here and to cancelAll
        // in release().
        request.setTag(TAG);
        this.requestQueue.add(request);
    }

    /**
     * buildCategoryPageUrl produces the same query as buildCategoryUrl, so this sends the same
     * request as loadCategory.
     */
    public void loadCategoryRefresh(int page) {
        TextResponseRequest request = new TextResponseRequest(0, buildCategoryPageUrl(page, category),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError();
            }
        });
        request.setTag(TAG);
        this.requestQueue.add(request);
    }

    public void loadLatest() {
        StringRequest request = new StringRequest(0, buildLatestUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseResponse(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError();
            }
        });
        request.setTag(TAG);
        this.requestQueue.add(request);
    }

    public void loadBanner() {
        StringRequest request = new StringRequest(0, buildBannerUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseResponse(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError();
            }
        });
        request.setTag(TAG);
        this.requestQueue.add(request);
    }

    private void parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray datas = jsonObject.optJSONArray("datas");
            // A missing or zero-length "datas" array counts as empty rather than an error.
            if (datas == null || (datas != null && datas.length() <= 0)) {
                notifyEmpty();
            } else {
                List<WallpaperItem> list = new ArrayList<WallpaperItem>();
                for (int i = 0; i < datas.length(); i++) {
                    WallpaperItem item = new WallpaperItem();
                    // getJSONObject throws if an entry is not an object, which aborts the whole
                    // page with onError; missing fields become "" or 0 through optString and
                    // optInt.
                    JSONObject data = datas.getJSONObject(i);
                    item.title = data.optString("title");
                    item.downloadCount = data.optInt("download");
                    item.label = data.optString("label");
                    item.imageUrl = data.optString("img_url");
                    item.downloadRecordUrl = data.optString("download_record_url");
                    item.clickRecordUrl = data.optString("click_record_url");
                    item.category = data.optString("category");
                    list.add(item);
                }
                notifySuccess(list);
            }
        } catch (Exception e) {
            notifyError();
        }
    }

    public void cancelRequests() {
        // Only calls initCache on the shared VolleyManager; it cancels nothing through TAG, unlike
        // release().
        VolleyManager.getInstance().initCache();
    }

    private String buildCategoryUrl(int page, String category) {
        StringBuffer s = new StringBuffer();
        // Page size 17 per category page; category is appended unencoded, so the default "" sends
        // an empty category value.
        s.append("http://wallpapers.example/wallpaper?")
                .append("ext=webp")
                .append("&page=")
                .append(page)
                .append("&size=")
                .append(17)
                .append("&category=")
                .append(category)
                .append("&device_id=")
                .append(CommonUtils.getDeviceIdHash(context))
                .append("&campaign=")
                .append(CommonUtils.getCountryCode(context))
                .append("&version_code=114");
        return s.toString();
    }

    private String buildCategoryPageUrl(int page, String category) {
        StringBuffer s = new StringBuffer();
        s.append("http://wallpapers.example/wallpaper?")
                .append("ext=webp")
                .append("&page=")
                .append(page)
                .append("&size=")
                .append(17)
                .append("&category=")
                .append(category)
                .append("&device_id=")
                .append(CommonUtils.getDeviceIdHash(context))
                .append("&campaign=")
                .append(CommonUtils.getCountryCode(context))
                .append("&version_code=114");
        return s.toString();
    }

    private String buildLatestUrl() {
        StringBuffer s = new StringBuffer();
        // The latest listing asks for 10 items and sends no page or category.
        s.append("http://wallpapers.example/wallpaper?")
                .append("size=")
                .append(10)
                .append("&device_id=")
                .append(CommonUtils.getDeviceIdHash(context))
                .append("&campaign=")
                .append(CommonUtils.getCountryCode(context))
                .append("&version_code=114");
        return s.toString();
    }

    private String buildBannerUrl() {
        StringBuffer s = new StringBuffer();
        // The banner always asks for the first page of 3 items.
        s.append("http://wallpapers.example/wallpaper?")
                .append("page=")
                .append(1)
                .append("&size=")
                .append(3)
                .append("&device_id=")
                .append(CommonUtils.getDeviceIdHash(context))
                .append("&campaign=")
                .append(CommonUtils.getCountryCode(context))
                .append("&version_code=114");
        return s.toString();
    }

    /**
     * Each notify helper skips the call when no callback is set.
     */
    private void notifySuccess(List<WallpaperItem> wallpapers) {
        if (callback != null) {
            callback.onLoaded(wallpapers);
        }
    }

    private void notifyEmpty() {
        if (callback != null) {
            callback.onEmpty();
        }
    }

    private void notifyError() {
        if (callback != null) {
            callback.onError();
        }
    }

    public void release() {
        // The callback is cleared first, so a response already being delivered finds it null and
        // reports nothing.
        setCallback(null);
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * Exactly one of these methods is called per completed request.
     */
    public interface LoadCallback {

        public void onLoaded(List<WallpaperItem> wallpapers);

        public void onError();

        public void onEmpty();

    }

}
