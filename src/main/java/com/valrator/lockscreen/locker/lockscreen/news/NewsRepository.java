/*
 * Fetches three kinds of feed data over HTTP with Volley: a sidebar news list, a hot-word list and
 * a search URL. Each fetch builds its URL from device and locale values, parses the JSON reply and
 * passes a result code to a dispatch method. The codes are 200 on success, 402 when the server
 * reports no more news, 403 when the reply lacks usable data, and 404 on a network error for the
 * news and hot-word fetches. On 200 the dispatch methods store the result in static fields of
 * LockerApplication, then notify whichever listeners are set. The time field carries state from
 * one news load to the next sidebar request.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.VolleyManager;
import com.valrator.lockscreen.locker.utils.request.TextResponseRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @des 加载新闻与搜索内容
 */
public class NewsRepository {
    /**
     * All three request types share this tag, so cancel removes them together.
     */
    private static final String TAG = NewsRepository.class.getCanonicalName();

    private NewsListener newsListener;
    private StatusListener statusListener;
    private HotWordUrlListener hotWordListener;
    /**
     * Set from the first news item after a successful news load, or by setTime. When non-empty,
     * buildSidebarUrl sends it with op=1.
     */
    private String time;

    public NewsRepository() {
    }

    public void setNewsListener(NewsListener listener) {
        newsListener = listener;
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    public void loadNews(Context context) {
        fetchNewsList(context);
    }

    /**
     * Queues both requests at once. Their replies may arrive in either order, and each one
     * dispatches on its own.
     */
    public void loadAll(Context context) {
        fetchHotWords(context);
        fetchHotWordUrl(context);
    }

    /**
     * 加载侧边栏新闻
     */
    private void fetchNewsList(Context context) {
        String url = buildSidebarUrl(context);
        TextResponseRequest newsRequest = new TextResponseRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body dispatches nothing, so the listeners get no callback in that case.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject root = null;
                    SparseArray<NewsInfo> rootItems = null;
                    try {
                        root = new JSONObject(response);
                        boolean hasMore = root.optBoolean("has_more");
                        // When has_more is false, the load ends with 402 before any item is
                        // parsed.
                        if (!hasMore) {
                            dispatchNewsResult(402, null);
                            return;
                        }
                        /** 新闻列表 必须 */
                        if (root.has("items_data")) {
                            rootItems = new SparseArray<>();
                            JSONArray array = root.getJSONArray("items_data");
                            int layout;
                            for (int index = 0; index < array.length(); index++) {
                                JSONObject item = (JSONObject) array.get(index);
                                // Each JSON key is copied into the NewsInfo setter beside it. For
                                // example, created_at goes into the summary, layout into the page
                                // index and content_id into the total.
                                NewsInfo newsBean = new NewsInfo();
                                newsBean.setImageUrl(item.optString("source"));
                                newsBean.setDateText(item.optString("favicon"));
                                newsBean.setLoadedCount(item.optInt("viewed"));
                                newsBean.setAuthor(item.optString("desc"));
                                layout = item.optInt("layout");
                                newsBean.setPageIndex(layout);
                                newsBean.setTitle(item.optString("title"));
                                newsBean.setUrl(item.optString("url"));
                                newsBean.setSummary(item.optString("created_at"));
                                newsBean.setCacheKey(item.optString("pubtime"));
                                newsBean.setTotal(item.optInt("content_id"));
                                // Entries without img get no image list. Each img object needs a
                                // url, or getString throws and parsing stops.
                                if (item.has("img")) {
                                    ArrayList<NewsImage> images = new ArrayList<>();
                                    JSONArray imgs = item.getJSONArray("img");
                                    for (int index2 = 0; index2 < imgs.length(); index2++) {
                                        JSONObject obj = (JSONObject) imgs.get(index2);
                                        NewsImage image = new NewsImage();
                                        image.setUrl(obj.getString("url"));
                                        images.add(image);
                                    }
                                    newsBean.setItems(images);
                                }
                                // The keys are the array indexes 0..n-1, so get(0) below returns
                                // the first item.
                                rootItems.append(index, newsBean);
                            }
                        }
                    } catch (Exception e) {
                    }


                    // A parse failure partway keeps the items already appended, and they are still
                    // dispatched with 200 if at least one was read. A reply without items_data
                    // gives 403.
                    if (root != null && rootItems != null && rootItems.size() > 0) {
                        // The first item's created_at value becomes the paging time for the next
                        // buildSidebarUrl call.
                        time = rootItems.get(0).getSummary();
                        dispatchNewsResult(200, rootItems);
                    } else {
                        dispatchNewsResult(403, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure of the news request is reported as 404.
                dispatchNewsResult(404, null);
            }
        });
        newsRequest.setTag(TAG);
        VolleyManager.getInstance().getRequestQueue().add(newsRequest);
    }

    /**
     * 加载热词Url
     */
    public void fetchHotWordUrl(Context context) {
        // Asks the search endpoint for a URL and prefers data.hot_word_url over data.search_url. A
        // network error here dispatches nothing.
        String url = buildSearchUrl(context);
        TextResponseRequest request = new TextResponseRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject data = null;
                    String hotWordUrl = null;
                    try {
                        JSONObject root = new JSONObject(response);
                        data = root.getJSONObject("data");
                        if (data.has("hot_word_url")) {
                            hotWordUrl = data.optString("hot_word_url");
                        } else if (data.has("search_url")) {
                            hotWordUrl = data.optString("search_url");
                        }
                    } catch (Exception e) {
                    }

                    // A missing data object, or neither key, gives 403. On 200 the URL is stored
                    // in LockerApplication.sCurrentTag.
                    if (data != null && hotWordUrl != null) {
                        dispatchSearchUrl(200, hotWordUrl);
                    } else {
                        dispatchSearchUrl(403, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setTag(TAG);
        VolleyManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * The hashed device id fills both aid and device_id; the timestamp is the current time in
     * milliseconds.
     */
    private String buildSearchUrl(Context context) {
        String androidId = CommonUtils.getDeviceIdHash(context);
        int versionCode = CommonUtils.getVersionCode(context, "com.valrator.lockscreen.locker");
        String language = Locale.getDefault().getLanguage();
        StringBuffer sb = new StringBuffer();
        sb.append("http://api.searchhost.example/api/locker/search");
        sb.append("?&lan=");
        sb.append(language);
        sb.append("&osv=");
        sb.append(android.os.Build.VERSION.SDK_INT);
        sb.append("&app_id=");
        sb.append("com.valrator.lockscreen.locker");
        sb.append("&app_version_code=");
        sb.append(versionCode);
        sb.append("&aid=");
        sb.append(androidId);
        sb.append("&device_id=");
        sb.append(androidId);
        sb.append("&timestamp=");
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * 加载热词
     */
    private void fetchHotWords(final Context context) {
        // Loads the hot-word list; each entry becomes a NewsItem keyed by its array index.
        final String url = buildHotWordsUrl(context);
        TextResponseRequest hotWordRequest = new TextResponseRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject data = null;
                    SparseArray<NewsItem> hotWords = null;
                    HotWordInfo bean = null;

                    try {
                        JSONObject root = new JSONObject(response);
                        data = root.getJSONObject("data");
                        bean = new HotWordInfo();
                        if (data.has("hotwords")) {
                            hotWords = new SparseArray<NewsItem>();
                            JSONArray hotWordArray = data.getJSONArray("hotwords");
                            for (int index = 0; index < hotWordArray.length(); index++) {
                                JSONObject hotword = (JSONObject) hotWordArray.get(index);
                                NewsItem item = new NewsItem();
                                item.setTag(hotword.optString("keyword"));
                                item.setImageUrl(hotword.optString("cover_image_url"));

                                // The read flag records whether the hot word has a cover image: an
                                // empty or missing cover_image_url sets it to false.
                                if (TextUtils.isEmpty(hotword.optString("cover_image_url"))) {
                                    item.setRead(false);
                                } else {
                                    item.setRead(true);
                                }
                                item.setTitle(hotword.optString("title"));
                                hotWords.append(index, item);
                            }
                            bean.setHotWords(hotWords);
                        }
                        // The card title comes from a string resource, not from the reply.
                        bean.setKeyword(context.getResources().getString(R.string.hotword_title));
                    } catch (Exception e) {

                    }

                    // At least one hot word is needed for 200. An empty hotwords array or a
                    // missing data object gives 403.
                    if (data != null && hotWords != null && hotWords.size() > 0) {
                        dispatchHotWords(200, bean);
                    } else {
                        dispatchHotWords(403, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dispatchHotWords(404, null);
            }
        });
        hotWordRequest.setTag(TAG);
        VolleyManager.getInstance().getRequestQueue().add(hotWordRequest);
    }

    /**
     * Lets a caller set or clear the paging time. Null or empty makes the next sidebar request go
     * out without op and time.
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Asks for 20 items. With no time and a US locale, the URL ends
     * "?size=20&device_id=<hash>&version_code=<code>&campaign=us". With time set,
     * "&op=1&time=<time>" follows size=20.
     */
    public String buildSidebarUrl(Context context) {
        String androidId = CommonUtils.getDeviceIdHash(context);
        int versionCode = CommonUtils.getVersionCode(context, "com.valrator.lockscreen.locker");
        String country = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
        StringBuffer sb = new StringBuffer();
        sb.append("http://api1.feedhost.example/v1/diylocker/sidebar");
        sb.append("?size=");
        sb.append(20);
        if (!TextUtils.isEmpty(time)) {
            sb.append("&op=1");
            sb.append("&time=");
            sb.append(time);
        }
        sb.append("&device_id=");
        sb.append(androidId);
        sb.append("&version_code=");
        sb.append(versionCode);
        sb.append("&campaign=");
        sb.append(country);
        return sb.toString();
    }

    /**
     * Sends the same version fields as buildSearchUrl, with the device hash sent as both aid and
     * gaid.
     */
    private String buildHotWordsUrl(Context context) {
        String androidId = CommonUtils.getDeviceIdHash(context);
        int versionCode = CommonUtils.getVersionCode(context, "com.valrator.lockscreen.locker");
        context.getResources().getConfiguration().locale.getCountry().toLowerCase();
        String lang = Locale.getDefault().getLanguage();
        StringBuffer sb = new StringBuffer();
        sb.append("http://api.searchhost.example/contents/hotwords");
        sb.append("?&lan=");
        sb.append(lang);
        sb.append("&osv=");
        sb.append(android.os.Build.VERSION.SDK_INT);
        sb.append("&app_id=");
        sb.append("com.valrator.lockscreen.locker");
        sb.append("&app_version_code=");
        sb.append(versionCode);
        sb.append("&aid=");
        sb.append(androidId);
        sb.append("&gaid=");
        sb.append(androidId);
        sb.append("&timestamp=");
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Data is stored only on 200, so a failed load leaves the previous sNewsCards in place. The
     * listener hears onNewsResult either way.
     */
    private void dispatchNewsResult(int resultCode, SparseArray<NewsInfo> data) {
        if (resultCode == 200) {
            LockerApplication.sNewsCards = data;
        }

        if (null != newsListener) {
            newsListener.onNewsResult(resultCode);
        }
    }


    /**
     * Hot-word results reach both listeners: newsListener.onResult and statusListener.onResult
     * receive the same code.
     */
    private void dispatchHotWords(int resultCode, HotWordInfo data) {
        if (resultCode == 200) {
            LockerApplication.sNewsManager = data;
        }

        if (null != newsListener) {
            newsListener.onResult(resultCode);
        }

        if (null != statusListener) {
            statusListener.onResult(resultCode);
        }
    }

    /**
     * On 200 the URL is stored before the listener is called. The listener gets the code together
     * with the URL, which is null on 403.
     */
    private void dispatchSearchUrl(int resultCode, String url) {
        if (resultCode == 200) {
            LockerApplication.sCurrentTag = url;
        }

        if (null != hotWordListener) {
            hotWordListener.onSearchUrl(resultCode, url);
        }
    }



    /**
     * The listeners are cleared first, so a dispatch that still runs afterwards reaches no
     * listener. Then every request tagged TAG is cancelled in the queue.
     */
    public void cancel() {
        setNewsListener(null);
        setStatusListener(null);
        VolleyManager.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * onResult carries the hot-word codes, and onNewsResult carries the sidebar news codes.
     */
    public interface NewsListener {
        void onResult(int resultCode);

        void onNewsResult(int resultCode);
    }

    /**
     * Receives only hot-word result codes.
     */
    public interface StatusListener {
        void onResult(int resultCode);
    }

    /**
     * Receives the search URL result code and the URL itself.
     */
    public interface HotWordUrlListener {
        void onSearchUrl(int resultCode, String searchUrl);
    }
}
