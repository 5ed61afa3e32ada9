/*
 * Requests one page of the remote pattern list through the shared Volley queue and turns the
 * "items_data" JSON array into OnlinePattern objects. Each response ends in one of onItemsLoaded,
 * onEmpty or onError on the current callback, and a null callback means the result is dropped.
 * Requests carry the class name as their tag, so cancel and detach can drop every request this
 * class has queued.
 */
package com.valrator.lockscreen.locker.activity.password.pattern.download;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.VolleyManager;
import com.valrator.lockscreen.locker.utils.request.TextResponseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatternListFetcher {
    public interface PatternListCallback {
        void onItemsLoaded(List<OnlinePattern> items);
        void onError();
        void onEmpty();
    }

    private PatternListCallback callback;
    private Context context;
    /**
     * Used as the Volley request tag; cancelAll with it affects every request queued by any
     * instance of this class.
     */
    private static final String TAG = PatternListFetcher.class.getName();
    private RequestQueue requestQueue;

    public PatternListFetcher(Context context) {
        this.context = context;
        requestQueue = VolleyManager.getInstance()
                .getRequestQueue();
    }

    public void setCallback(PatternListCallback callback) {
        this.callback = callback;
    }

    /**
     * A missing or zero-length "items_data" array gives onEmpty; invalid JSON or an element that
     * is not an object gives onError, and any items already parsed are discarded.
     */
    public void fetchPage(int page) {
        TextResponseRequest request = new TextResponseRequest(Request.Method.GET,
                buildUrl(page), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONArray msgs = new JSONObject(result).optJSONArray("items_data");

                            if (null == msgs || msgs.length() <= 0) {
                                deliverEmpty();
                                return;
                            }
                            List<OnlinePattern> items = new ArrayList<>();
                            for (int i = 0; i < msgs.length(); i++) {
                                OnlinePattern item = null;
                                JSONObject msg = msgs.getJSONObject(i);
                                String title = msg.optString("title");
                                String pattern = msg.optString("pattern");
                                String preview = msg.optString("preview");
                                String icon = msg.optString("icon");
                                // Missing keys do not fail parsing: optString yields an empty
                                // string and optBoolean yields false.
                                boolean free = msg.optBoolean("free");
                                String sku = msg.optString("sku");
                                // The loop index becomes the item id, so ids restart at 0 on every
                                // page.
                                item = new OnlinePattern(i,title,pattern,preview,icon,free,sku);
                                items.add(item);
                            }
                            
                            if (null == items || items.size() <= 0) {
                                deliverEmpty();
                            } else {
                                deliverItems(items);
                            }
                        } catch (Exception e) {
                            deliverError();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        deliverError();
                    }
                });
        request.setTag(TAG);
        requestQueue.add(request);
    }

    private void deliverItems(List<OnlinePattern> items) {
        if (null != callback)
            callback.onItemsLoaded(items);
    }

    private void deliverError() {
        if (null != callback)
            callback.onError();
    }

    private void deliverEmpty() {
        if (null != callback)
            callback.onEmpty();
    }

    /**
     * Unlike detach, the callback is kept, and the shared VolleyManager also runs initCache.
     */
    public void cancel() {
        if (null != requestQueue)
            requestQueue.cancelAll(TAG);
        VolleyManager.getInstance().initCache();
    }

    /**
     * The callback is cleared before cancelling, so nothing is delivered to the old callback
     * afterwards.
     */
    public void detach() {
        setCallback(null);
        if (null != requestQueue)
            requestQueue.cancelAll(TAG);
    }

    /**
     * Builds the GET URL with the page number, a fixed page size of 10, a hashed device id, the
     * locale's country in lower case as the campaign (for example "US" becomes "us") and the app's
     * version code. Being protected, it can be overridden by a subclass.
     */
    protected String buildUrl(int page) {
        String url = new StringBuffer().append("http://api.patterns.example/v1/diylocker/pattern")
                .append("?")
                .append("page=")
                .append(page)
                .append("&")
                .append("size=")
                .append(10)
                .append("&")
                .append("device_id=")
                .append(CommonUtils.getDeviceIdHash(context))
                .append("&")
                .append("campaign=")
                .append(context.getResources().getConfiguration().locale.getCountry().toLowerCase())
                .append("&")
                .append("version_code=")
                .append(CommonUtils.getVersionCode(context, "com.valrator.lockscreen.locker"))
                .toString();

        return url;
    }

    
}
