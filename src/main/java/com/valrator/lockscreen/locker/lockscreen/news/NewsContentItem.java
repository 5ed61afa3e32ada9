/*
 * A lock-screen news list: after inflation it wires a RecyclerView and NewsAdapter to the item
 * list held in newsContent, plus a pull-to-refresh layout and a back-to-top button, and starts the
 * repository loads. loadNews sends one Volley text request at a time, parses the JSON into a
 * NewsContent, and merges items at the head or tail by operation type. It then takes ad-slot items
 * out of the list, asks for a banner ad, and may prepend a hot-word row before notifying the
 * adapter. When an ad arrives, each pending slot is filled and put back at its recorded position.
 * Detaching releases the ad loader and cancels the repository.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.pingstart.adsdk.model.NativeAd;
import com.talvivia.android.mediation.sdk.ads.banner.BannerAd;
import com.talvivia.android.mediation.sdk.ads.banner.BannerCallback;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.lockscreen.news.bean.Img;
import com.valrator.lockscreen.locker.lockscreen.news.bean.Items_datum;
import com.valrator.lockscreen.locker.lockscreen.news.bean.NewsContent;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.utils.AnimationHelper;
import com.valrator.lockscreen.locker.utils.DebugLog;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.VolleyManager;
import com.valrator.lockscreen.locker.utils.request.TextResponseRequest;
import com.valrator.lockscreen.locker.ztui.lockscreen.DividerItemDecoration;
import com.valrator.lockscreen.locker.ztui.lockscreen.ScrollableHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewsContentItem extends FrameLayout implements View.OnClickListener, NewsRepository.StatusListener, NewsRepository.NewsListener, ScrollableHelper.ScrollableContainer {

    private final static String TAG = "NewsContentItem";

    /**
     * Operation types for loadNews. FIRST inserts at loadIndex and replaces the banners. REFRESH
     * inserts at loadIndex and prepends the banners. LOAD_MORE appends both lists and hides the
     * progress row.
     */
    private static final int OP_TYPE_FIRST = 0;
    private static final int OP_TYPE_REFRESH = 1;
    private static final int OP_TYPE_LOAD_MORE = 2;

    private RecyclerView recyclerView;
    private ImageView backToTopView;
    private View noNewsView;
    private SwipeRefreshLayout swipeRefresh;
    private NewsAdapter adapter;

    /**
     * Insertion point for first and refresh loads, and the index whose item supplies the refresh
     * anchor; nothing in this class reassigns it after initialisation.
     */
    private int loadIndex = 0;

    private String searchUrl;

    /**
     * Its item and banner lists are changed in place through the getters, and each change is
     * followed by an adapter notify call so the RecyclerView stays in step.
     */
    private NewsContent newsContent = new NewsContent();

    private VipPrefs networkHelper;
    private BasedPrefs prefs;

    private NewsRepository newsDataLoader;
    private TextView moreTextView;
    private LinearLayout progressLayout;

    private String category;

    /**
     * Recorded just before each request; for a FIRST load, a true value skips the recommend-count
     * or no-more-news label.
     */
    private boolean hasCache;

    private Context appContext;
    /**
     * Single-request guard. It is set when a request is queued and cleared on success, on a parse
     * failure and on a network error; loadNews calls made while it is true are dropped.
     */
    private boolean loading;

    /**
     * True until a pull-to-refresh finds existing items; only while it is true can a successful
     * load prepend the hot-word row.
     */
    private boolean firstLoad = true;
    /**
     * Set by onResult on code 200 or by addHotWords, and cleared once loadNews prepends a hot-word
     * row, so each setting yields at most one row through that path.
     */
    private boolean hasHotWords;
    private BannerAd adLoader;

    /**
     * Ad-slot items (content_id 1 and layout 1) still waiting for an ad; rebuilt on every response
     * and drained by onBannerAdLoaded.
     */
    private List<Items_datum> adItems = new ArrayList<>();

    private Handler handler=new Handler();

    /**
     * Shown state of the back-to-top button; animateView acts only when the requested state
     * differs from it, or when forced.
     */
    private boolean visible;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The button appears once the first visible row index passes 10 (at 11, for example)
            // and hides at 10 or below. Because animateView ignores repeats of the same state,
            // continuous scrolling does not restart the animation.
            if (layoutManager.findFirstVisibleItemPosition() > 10) {
                showView(backToTopView, true);
            } else {
                hideView(backToTopView, true);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // With no category there is nothing to reload, so the spinner is stopped at once.
            if (TextUtils.isEmpty(category)) {
                swipeRefresh.setRefreshing(false);
            } else {
                List<Items_datum> newsItems = newsContent.getItems_data();
                // If an item exists at loadIndex, its created_at and viewed values are passed as
                // the refresh anchor. Otherwise the cached entry for the first-page content URL
                // (page 0, time "0") is invalidated and a FIRST load starts.
                if (newsItems.size() > loadIndex) {
                    // Clearing firstLoad here means responses to this and later loads never
                    // prepend the hot-word row.
                    firstLoad = false;
                    Items_datum newsItem = newsItems.get(loadIndex);
                    String time = newsItem.getCreated_at();
                    int viewed = newsItem.getViewed();
                    loadNews(category, OP_TYPE_REFRESH, time, viewed);
                } else {
                    String urlToInvalidate = NewsUrlBuilder.buildContentUrl(appContext, category, 0, "0", 0);
                    VolleyManager.getInstance().invalidateCache(urlToInvalidate);
                    loadNews(category, OP_TYPE_FIRST, "0", 0);
                }
            }
        }
    };

    public NewsContentItem(Context context) {
        this(context, null);
    }

    public NewsContentItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsContentItem(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
        // Starting as visible makes the hideView call in onFinishInflate a real state change, so
        // the button begins hidden.
        visible = true;
    }

    @TargetApi(21)
    public NewsContentItem(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context);
    }

    /**
     * Objects created here hold the application context rather than the view's. The request queue
     * is created first so later getRequestQueue().add calls have a queue ready. The search URL
     * comes from prefs, with a built-in %s template as the fallback, and is handed to the adapter.
     */
    private void init(Context context) {
        appContext = context.getApplicationContext();

        // Make sure the request queue is created.
        VolleyManager.getInstance().getRequestQueue();
        prefs = new BasedPrefs(appContext);
        networkHelper = new VipPrefs(appContext);
        searchUrl = prefs.getString("search_url", "http://www.searchthis.com/web?mgct=sb&o=YOUR_PARTNER_ID&q=%s");
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The repository is created and its status listener set before loadAll, so a hot-word result
     * can reach onResult. The adapter is built over the item list before any request runs, and the
     * spinner is turned on here so it shows until the first response or error clears it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        newsDataLoader = new NewsRepository();
        newsDataLoader.setStatusListener(this);
        newsDataLoader.loadAll(appContext);
        backToTopView = (ImageView) findViewById(R.id.img_news_up);
        backToTopView.setOnClickListener(this);
        // If the view has no height yet, this hide is deferred to the next pre-draw pass inside
        // animateView.
        hideView(backToTopView, true);
        newsDataLoader.loadNews(appContext);
        newsDataLoader.setNewsListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.vertical_content);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // set data here
        adapter = new NewsAdapter(getContext(), newsContent.getItems_data());
        adapter.setSearchKeyword(searchUrl);
        adapter.setLoader(newsDataLoader);

        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                appContext, 1, getResources().getDrawable(R.color.divider), false);
        dividerItemDecoration.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setRefreshing(true);
        noNewsView = findViewById(R.id.tv_no_news);
        progressLayout = (LinearLayout) findViewById(R.id.news_progress_lLyt);
        moreTextView = (TextView) findViewById(R.id.tv_news_more);
    }

    /**
     * A 200 code from the repository marks hot words as available; loadNews uses that on its next
     * response while firstLoad is still true.
     */
    @Override
    public void onResult(int errCode) {
        if (errCode == 200) {
            hasHotWords = true;
        }
    }

    @Override
    public void onNewsResult(int errCode) {
        //nothing
    }

    /**
     * Removes whatever row sits at adapter position 0.
     */
    public void refresh() {
        adapter.removeItem(0);
    }

    /**
     * The null check lets this run safely before onFinishInflate has built the adapter; both the
     * item and banner lists are emptied before the full redraw.
     */
    public void clearData() {
        if (adapter != null && newsContent != null) {
            newsContent.getItems_data().clear();
            newsContent.getBanners().clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_news_up:
                scrollToTop();
                break;
        }
    }

    /**
     * Beyond 30 rows it jumps straight to the top instead of animating a long smooth scroll. At
     * position 45 it jumps; at 20 it animates.
     */
    public void scrollToTop() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        if (layoutManager.findFirstVisibleItemPosition() > 30) {
            layoutManager.scrollToPosition(0);
        } else {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * The keyword becomes both this view's category and the adapter's. The request URL comes from
     * the repository's buildSidebarUrl, and the response is merged according to type.
     */
    public void loadNews(final String keyword, final int type, final String time, final int viewed) {

        if (!loading) {

            loading = true;
            category = keyword;
            adapter.setCategory(keyword);
            noNewsView.setVisibility(View.GONE);
            String newsUrl = newsDataLoader.buildSidebarUrl(appContext);
            DebugLog.logError(TAG, "url:" + newsUrl);

            // Checked before the request is queued, so it reflects whether Volley already held
            // this URL when the load began.
            hasCache = VolleyManager.getInstance().isCached(newsUrl);
            DebugLog.logError(TAG, "hasCache:" + hasCache);

            TextResponseRequest textRequest = new TextResponseRequest(0, newsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // A null parse result skips all merging but still falls through to
                                // clear loading and the spinner; a thrown exception goes to the
                                // catch below instead.
                                NewsContent tempNewsData = JSON.parseObject(response, NewsContent.class);
                                if (tempNewsData != null) {
                                    switch (type) {
                                        case OP_TYPE_FIRST:
                                            DebugLog.logError(TAG, "HasMore:" + tempNewsData.getHas_more());
                                            newsContent.setHas_more(tempNewsData.getHas_more());
                                            newsContent.getItems_data().addAll(loadIndex, tempNewsData.getItems_data());
                                            newsContent.getBanners().clear();
                                            newsContent.getBanners().addAll(tempNewsData.getBanners());
                                            if (!hasCache) {
                                                if (tempNewsData.getItems_data().size() > 0) {
                                                    showRecommendCount(tempNewsData.getItems_data().size());
                                                } else {
                                                    showNoMoreNews();
                                                }
                                            }
                                            DebugLog.logWarning(TAG, "HasMore OP_TYPE_FIRST:" + tempNewsData.getItems_data().size());
                                            break;
                                        case OP_TYPE_REFRESH:
                                            // Unlike FIRST, a refresh always shows the count or
                                            // no-more-news label, whether or not the response was
                                            // cached.
                                            newsContent.getItems_data().addAll(loadIndex, tempNewsData.getItems_data());
                                            newsContent.getBanners().addAll(0, tempNewsData.getBanners());
                                            if (tempNewsData.getItems_data().size() > 0) {
                                                showRecommendCount(tempNewsData.getItems_data().size());
                                            } else {
                                                showNoMoreNews();
                                            }
                                            DebugLog.logWarning(TAG, "HasMore OP_TYPE_REFRESH:" + tempNewsData.getItems_data().size());
                                            break;
                                        case OP_TYPE_LOAD_MORE:
                                            DebugLog.logError(TAG, "HasMore:" + tempNewsData.getHas_more());
                                            newsContent.setHas_more(tempNewsData.getHas_more());
                                            List<Items_datum> items_data = newsContent.getItems_data();
                                            // Load-more appends at the current sizes, so new items
                                            // and banners go after everything already shown.
                                            items_data.addAll(items_data.size(), tempNewsData.getItems_data());
                                            List<Object> banners = newsContent.getBanners();
                                            banners.addAll(banners.size(), tempNewsData.getBanners());
                                            progressLayout.setVisibility(View.GONE);
                                            DebugLog.logWarning(TAG, "HasMore OP_TYPE_LOAD_MORE:" + tempNewsData.getItems_data().size());
                                            break;
                                    }

                                    if (adItems.size() > 0) {
                                        adItems.clear();
                                    }
                                    if (null != newsContent.getItems_data() && newsContent.getItems_data().size() > 0) {
                                        List<Items_datum> invalidList = new ArrayList<>();
                                        int i = 0;
                                        Iterator<Items_datum> iterator = newsContent.getItems_data().iterator();

                                        // The index i counts positions in the full merged list
                                        // before any removal, so adPosition is the slot's original
                                        // index. loadAds is called once for each unfilled slot
                                        // found.
                                        while (iterator.hasNext()) {
                                            Items_datum newsItem = iterator.next();
                                            if (newsItem.getContent_id() == 1 && newsItem.getLayout() == 1) {
                                                if (!newsItem.isLoadAd()) {
                                                    loadAds();
                                                    newsItem.setAdPosition(i);
                                                    adItems.add(newsItem);
                                                }
                                            }
                                            i++;
                                        }
                                        // Unfilled slots are taken out so no empty ad row is
                                        // drawn; they stay in adItems until an ad arrives. Their
                                        // positions were recorded in ascending order, so putting
                                        // them back in that order restores each one. For example,
                                        // slots at 4 and 9 are removed, then reinserted at 4 and
                                        // then at 9.
                                        for (Items_datum adItem : adItems) {
                                            if (!adItem.isLoadAd()) {
                                                newsContent.getItems_data().remove(adItem);
                                            }
                                        }
                                        newsContent.getItems_data().removeAll(invalidList);
                                    }
                                    List<Items_datum> newsItems = newsContent.getItems_data();

                                    // The hot-word row is added only on the first load, only when
                                    // the flag is set, the manager has hot words and the list is
                                    // non-empty, and only when the top item is not already a
                                    // content_id 3 row, which prevents a duplicate.
                                    if (firstLoad) {
                                        if (hasHotWords && null != LockerApplication.sNewsManager.getHotWords() && null != newsItems && newsItems.size() > 0
                                                && 3 != newsItems.get(0).getContent_id()) {
                                            Items_datum hotWordItem = new Items_datum();
                                            hotWordItem.setHotWordInfo(LockerApplication.sNewsManager.getHotWords());
                                            hotWordItem.setContent_id(3);
                                            hasHotWords = false;
                                            hotWordItem.setViewed(0);
                                            hotWordItem.setCreated_at("0");
                                            hotWordItem.setSource(appContext.getResources().getString(R.string.app_name));
                                            newsContent.getItems_data().add(0, hotWordItem);
                                            // Everything below moved down by one, so each pending
                                            // slot's position moves too; a slot recorded at 4
                                            // becomes 5.
                                            for (Items_datum pendingAd : adItems) {
                                                pendingAd.setAdPosition(pendingAd.getAdPosition() + 1);
                                            }
                                        }
                                    }

                                    adapter.notifyDataSetChanged();
                                    if (newsContent != null && newsContent.getItems_data() != null && newsContent.getItems_data().size() > 0) {
                                        // The first item's created_at goes to the repository; when
                                        // the hot-word row was just prepended, that value is "0".
                                        newsDataLoader.setTime(newsContent.getItems_data().get(0).getCreated_at());
                                    }
                                }
                                loading = false;

                                swipeRefresh.setRefreshing(false);

                            } catch (Exception ignored) {
                                loading = false;
                                swipeRefresh.setRefreshing(false);
                                LockerUtils.reportEvent(appContext);
                                showLoadError(type);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    showLoadError(type);
                }
            });

            VolleyManager.getInstance().getRequestQueue().add(textRequest);
        }
    }

    /**
     * FIRST shows the empty-state view. REFRESH shows a no-network toast and passes that same
     * string resource to the lock screen manager. Other types produce no message.
     */
    private void showLoadError(int type) {
        switch (type) {
            case OP_TYPE_FIRST:
                DebugLog.logError(TAG, "type:" + type);
                noNewsView.setVisibility(View.VISIBLE);
                break;
            case OP_TYPE_REFRESH:
                DebugLog.logError(TAG, "type:" + type);
                ToastUtils.showToast(appContext, R.string.no_network);
                LockScreenManager.getInstance(appContext).setLockScreenStyle(R.string.no_network);
                break;
        }
    }

    /**
     * Reads hot words straight from the application's manager and, if there are any, prepends a
     * content_id 3 row and sets hasHotWords. It runs no duplicate check, so each call adds another
     * row. Pending ad positions shift by one, just as in loadNews.
     */
    public void addHotWords() {
        HotWordInfo hotWordsInfo = LockerApplication.sNewsManager;
        if (null != hotWordsInfo) {
            SparseArray<NewsItem> hotWords = hotWordsInfo.getHotWords();
            if (hotWords != null && hotWords.size() > 0) {
                Items_datum item = new Items_datum();
                item.setHotWordInfo(hotWords);
                item.setContent_id(3);
                hasHotWords = true;
                item.setViewed(0);
                item.setCreated_at("0");
                item.setSource(appContext.getResources().getString(R.string.app_name));
                newsContent.getItems_data().add(0, item);
                for (Items_datum pendingAd : adItems) {
                    pendingAd.setAdPosition(pendingAd.getAdPosition() + 1);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the no-more-news label for one second, fading it in and then out, through the view's
     * own postDelayed.
     */
    public void showNoMoreNews() {
        moreTextView.setVisibility(VISIBLE);
        moreTextView.setText(R.string.no_more_news);
        moreTextView.setAnimation(AnimationHelper.fadeIn());
        postDelayed(new Runnable() {
            @Override
            public void run() {
                moreTextView.setAnimation(AnimationHelper.fadeOut());
                moreTextView.setVisibility(GONE);
            }
        }, 1000);
    }

    /**
     * The count is placed into the recommend_news format string; the label then shows and hides on
     * the same one-second timing as showNoMoreNews.
     */
    public void showRecommendCount(int count) {
        String news = String.format(getContext().getString(R.string.recommend_news).toString(), count);

        moreTextView.setVisibility(VISIBLE);
        moreTextView.setText(news);
        moreTextView.setAnimation(AnimationHelper.fadeIn());
        postDelayed(new Runnable() {
            @Override
            public void run() {
                moreTextView.setAnimation(AnimationHelper.fadeOut());
                moreTextView.setVisibility(GONE);
            }
        }, 1000);
    }

    /**
     * One BannerAd instance is reused across calls and created again only after
     * onDetachedFromWindow nulls it. Each call starts a new load, and any exception is swallowed.
     */
    private void loadAds() {
        try {
            if (adLoader == null) {
                adLoader = new BannerAd();
            }
            adLoader.load(appContext, "YOUR_AD_SLOT_ID", new BannerCallback() {
                @Override
                public void onBannerAdLoaded(final NativeAd nativeAd) {
                    // Fills slots only when isAdSwitchOn() returns false. Each unfilled slot gets
                    // the ad's title, a single cover image, the description, and the
                    // call-to-action text as its source. It is then marked loaded and inserted at
                    // its recorded position with an item-level notify. Because the loaded flag is
                    // set, later callbacks skip slots that are already filled, so one ad fills
                    // every slot still pending.
                    try {
                        final VipPrefs networkHelper = new VipPrefs(appContext);
                        if (!networkHelper.isAdSwitchOn()) {
                            DebugLog.logWarning(TAG, "========onAdLoaded=======>>>1:" + nativeAd);
                            adapter.setAdListener(adLoader);
                            if (adItems.size() > 0) {
                                for (Items_datum tempAd : adItems) {
                                    if (!tempAd.isLoadAd()) {
                                        tempAd.setLoadAd(true);
                                        tempAd.setTitle(nativeAd.getTitle());
                                        List<Img> imgList = new ArrayList<Img>();
                                        Img img = new Img();
                                        img.setUrl(nativeAd.getCoverImageUrl());
                                        imgList.add(img);
                                        tempAd.setImg(imgList);
                                        tempAd.setDesc(nativeAd.getDescription());
                                        tempAd.setSource(nativeAd.getAdCallToAction());
                                        tempAd.setAd(nativeAd);
                                        newsContent.getItems_data().add(tempAd.getAdPosition(), tempAd);
                                        adapter.notifyItemInserted(tempAd.getAdPosition());
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }

                }

                @Override
                public void onAdClicked() {
                    // An ad click sets the lock screen manager's message package to the ads-URL
                    // key and refreshes its messages.
                    LockScreenManager.getInstance(appContext).setMessagePackage("EXTRA_ADS_URL");
                    LockScreenManager.getInstance(appContext).refreshMessages();
                }

                @Override
                public void onAdError(final String error) {

                    DebugLog.logWarning(TAG, "========onAdError()=======");

                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Pending callbacks on the field handler are cleared, the ad loader is destroyed and nulled so
     * the next loadAds builds a fresh one, and repository work is cancelled.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLog.logError(TAG, "===onDetachedFromWindow()===");

        if(handler !=null){
            handler.removeCallbacksAndMessages(null);
        }

        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }


        if (newsDataLoader!= null) {
            newsDataLoader.cancel();
        }
    }

    public void showView(View child, boolean animate) {
        animateView(child, true, animate, false);
    }

    public void hideView(View child, boolean animate) {
        animateView(child, false, animate, false);
    }

    /**
     * When this container has no height yet (not laid out), it registers a one-shot pre-draw
     * listener that removes itself and retries with force set, which skips both the state and
     * height checks. The state is updated before that deferral, so repeat calls for the same state
     * in the meantime do nothing. Hidden means moved down by this container's height plus its
     * bottom margin; a height of 600 and a margin of 16 give 616 pixels. Before Honeycomb,
     * clickability also follows the shown state.
     */
    private void animateView(final View child, final boolean show, final boolean animate, boolean force) {
        if (visible != show || force) {
            visible = show;
            int height = getHeight();
            if (height == 0 && !force) {
                ViewTreeObserver vto = child.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = child.getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                currentVto.removeOnPreDrawListener(this);
                            }
                            animateView(child, show, animate, true);
                            return true;
                        }
                    });
                    return;
                }
            }
            int translationY = show ? 0 : height + getMarginBottom();
            if (animate) {
                child.animate().setInterpolator(interpolator).setDuration(200L).translationY((float) translationY);
            } else {
                child.setTranslationY(translationY);
            }

            if (!isHoneycombOrLater()) {
                setClickable(show);
            }
        }
    }

    /**
     * Returns 0 when the layout params carry no margins.
     */
    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    private boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Hands the RecyclerView to ScrollableHelper so it can check the list's scroll position.
     */
    @Override
    public View getScrollableView() {
        return recyclerView;
    }
}
