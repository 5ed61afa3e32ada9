/*
 * Reports a hot-word event by sending a GET request whose query string carries a news item's
 * title, tag, cover image and the search URL that was used. It also fills search URL templates
 * with a keyword, the country and a hashed device id. sendHotWordAnalytics builds the address
 * through buildAnalyticsUrl and queues it on the shared Volley queue. The item fields and the
 * search URL all go through encode first.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.VolleyManager;
import com.valrator.lockscreen.locker.utils.request.TextResponseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class HotWordAnalytics {

    private static final String TAG = HotWordAnalytics.class.getSimpleName();

    private Context context;

    public HotWordAnalytics(Context context){
        this.context=context;
    }


    /**
     * Each placeholder is replaced wherever it occurs, since String.replace swaps all matches. For
     * example "s?q={query}&c={local}" with keyword "a b" and country US becomes "s?q=a+b&c=us".
     * Only the keyword is URL-encoded; the country and device hash are inserted as returned.
     */
    public String fillTemplate(String url,String keyword,Context context){
        String search = url.replace("{query}",encode(keyword));
        search = search.replace("{local}",context.getResources().getConfiguration().locale.getCountry().toLowerCase());
        search = search.replace("{aid}", CommonUtils.getDeviceIdHash(context));
        search = search.replace("{device_id}",CommonUtils.getDeviceIdHash(context));
        return search;
    }

    /**
     * The response and error listeners are empty, so the caller learns nothing about whether the
     * report arrived.
     */
    public void sendHotWordAnalytics(final Context context, NewsItem newsItem,
                                     final String searchUrl){
        String url = buildAnalyticsUrl(context, newsItem, searchUrl);
        TextResponseRequest request = new TextResponseRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}
        });
        // With this tag, the requests can be cancelled through the queue's cancelAll under this
        // class's simple name.
        request.setTag(TAG);
        VolleyManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * The query sends the title, the tag (as keyword), the image URL and the search URL, each
     * encoded. It adds a fixed source and app id and the current time in milliseconds.
     */
    private String buildAnalyticsUrl(Context context,NewsItem newsItem,String searchUrl){
        String deviceId=CommonUtils.getDeviceIdHash(context);
        int versionCode=CommonUtils.getVersionCode(context, "com.valrator.lockscreen.locker");
        String lang = Locale.getDefault().getLanguage();
        StringBuffer sb=new StringBuffer();
        sb.append("http://api.searchhost.example/analytics/hotwords");
        sb.append("?title=");
        sb.append(encode(newsItem.getTitle()));
        sb.append("&keyword=");
        sb.append(encode(newsItem.getTag()));
        sb.append("&cover_image_url=");
        sb.append(encode(newsItem.getImageUrl()));
        sb.append("&search_url=");
        sb.append(encode(searchUrl));
        sb.append("&source=");
        sb.append("theme_apply");
        sb.append("&app_id=");
        sb.append("com.valrator.lockscreen.locker");
        sb.append("&timestamp=");
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * A null value becomes the text "null" through String.valueOf before encoding. The fallback to
     * raw text only runs if UTF-8 were unsupported, and Java requires every platform to support
     * it.
     */
    private static String encode(String value){
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
