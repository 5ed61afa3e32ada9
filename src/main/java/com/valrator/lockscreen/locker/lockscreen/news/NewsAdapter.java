/*
 * Binds a list of feed entries to a RecyclerView and picks each row's layout from the entry's
 * content_id and layout values. The rows are news in three layouts, ads drawn by an ad helper, and
 * a hot-word row that can host a card. getItemViewType maps an entry to a view type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder calls that holder's bind.
 * The holders share the adapter's context, prefs, ad listener and search keyword, so the setters
 * should run before rows are bound. Tapping a news row opens its URL in the lock screen's news
 * browser.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvivia.android.mediation.sdk.ads.base.BaseAd;
import com.talvivia.android.mediation.sdk.common.AdDialogHelper;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.lockscreen.news.bean.Img;
import com.valrator.lockscreen.locker.lockscreen.news.bean.Items_datum;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    // 新闻源
    private String sourceType = "webpage";

    private final Context context;

    private NewsRepository loader;

    /**
     * Read once in the constructor; the hot-word row only builds its card when this is true.
     */
    private boolean askShowWord;

    private boolean searchSdkEnabled;

    /**
     * The hot-word row uses these preferences too, and it rereads search_sdk each time it is
     * bound.
     */
    private BasedPrefs prefs;

    /**
     * After construction this is the caller's own list, not a copy.
     */
    private List<Items_datum> items = new ArrayList<>();

    /**
     * Holds the card created by the latest hot-word row bind; each such bind replaces it.
     */
    private HotWordCard hotWordView;

    /**
     * Passed into each new HotWordCard, so it only takes effect if it is set before the hot-word
     * row is bound.
     */
    private String searchKeyword;

    /**
     * Handed to the ad helper on every ad row bind.
     */
    private BaseAd adListener;

    private String category;

    /**
     * Both preference flags are read only here, so a later change to ask_show_word is not seen by
     * an existing adapter.
     */
    public NewsAdapter(Context context, List<Items_datum> items) {
        this.context = context;
        this.items = items;
        prefs = new BasedPrefs(LockerApplication.getInstance());
        askShowWord = prefs.getBoolean("ask_show_word", false);
        searchSdkEnabled = prefs.getBoolean("search_sdk", false);
    }

    public void setCategory(String newsCategory) {
        category = newsCategory;
    }

    public void setAdListener(BaseAd baseAdListener) {
        adListener = baseAdListener;
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }

    public void setLoader(NewsRepository newLoader) {
        loader = newLoader;
    }

    /**
     * Removal only happens when the first entry is a hot-word entry (content_id 3). With any other
     * first entry, or a null or empty list, the call does nothing. position must be a valid index,
     * or List.remove throws.
     */
    public void removeItem(int position) {
        if (items == null || items.size() <= 0) {
            return;
        }
        if (3 == items.get(0).getContent_id()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Each view type from getItemViewType selects a layout and a holder. Type 4 (an ad whose
     * layout is not 1) and type 0 have no case of their own, so they fall through to the text-only
     * holder.
     */
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NewsViewHolder holder = null;
        View itemView;
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.news_list_item_type_news_smallone, parent, false);
                holder = new NewsSmallViewHolder(itemView);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.news_list_item_type_news_more, parent, false);
                holder = new NewsMoreViewHolder(itemView);
                break;
            case 3:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.nbt_lib_ads_pingstart_facebook_view, parent, false);
                holder = new AdViewHolder(itemView);
                break;
            case 5:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_none_linear, parent, false);
                holder = new HotWordViewHolder(itemView);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.news_list_item_type_news_none, parent, false);
                holder = new NewsNoneViewHolder(itemView);
                break;
        }
        return holder;
    }

    /**
     * Delegates to the holder's bind, so each subclass decides which fields of the entry it shows.
     */
    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Maps content_id and layout to a view type. Content_id 5 with layout 1 or 2 gives 1 (single
     * thumbnail), and with layout 3 gives 2 (multi-image). Content_id 1 with layout 1 gives 3
     * (ad), with any other layout 4. Content_id 3 gives 5 (hot words). Every other combination,
     * such as news with layout 4, stays 0.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        switch (items.get(position).getContent_id()) {
            // news
            case 5:
                switch (items.get(position).getLayout()) {
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 1;
                        break;
                    case 3:
                        type = 2;
                        break;
                }
                break;
            // ad
            case 1:
                switch (items.get(position).getLayout()) {
                    case 1:
                        type = 3;
                        break;
                    default:
                        type = 4;
                        break;
                }
                break;
            // hot words
            case 3:
                type = 5;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    /**
     * Opens the URL in the news browser through LockScreenManager; the callers pass the entry's
     * title as the source argument.
     */
    private void trackClick(String url, String source) {
        LockScreenManager.getInstance(context).showNewsBrowser(url,source);
    }

    /**
     * Base holder for every row type; it looks up the source and view-count text views that bind
     * fills.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final TextView sourceText;
        final TextView hotsText;

        public NewsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            sourceText = (TextView) itemView.findViewById(R.id.tv_news_item_news_source);
            hotsText = (TextView) itemView.findViewById(R.id.tv_news_item_news_hots);
        }

        /**
         * Sets the click handler and the source and count texts. The news subclasses call this
         * first and then fill their own views.
         */
        public void bind(int position, final Items_datum item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick(item.getUrl(), item.getTitle());
                }
            });
            sourceText.setText(item.getSource());
            // The count shown is randomized. A count of 0 is replaced by
            // CommonUtils.randomNumber(), and any other count is multiplied by it; for example, 12
            // with a random 3 shows 36.
            int viewed = item.getViewed();
            if (0 == viewed) {
                viewed = CommonUtils.randomNumber();
            } else {
                viewed = viewed * CommonUtils.randomNumber();
            }
            hotsText.setText(String.valueOf(viewed));
        }

        /**
         * Glide is given the application context, so the load follows the app's lifecycle rather
         * than an activity's. Calling into() replaces any earlier request on a recycled view.
         */
        public void loadImage(String url, ImageView iv) {
            Glide.with(context.getApplicationContext())
                    .load(url)
                    .into(iv);
        }

    }

    /**
     * Text-only row for view type 0, which also serves the types that have no case of their own.
     */
    private class NewsNoneViewHolder extends NewsViewHolder {
        final TextView titleText;
        final TextView descText;

        public NewsNoneViewHolder(View view) {
            super(view);
            titleText = (TextView) itemView.findViewById(R.id.tv_news_item_news_title);
            descText = (TextView) itemView.findViewById(R.id.tv_news_item_news_description);
        }

        @Override
        public void bind(int position, Items_datum item) {
            super.bind(position, item);
            titleText.setText(item.getTitle());
            descText.setText(item.getDesc());
        }
    }

    /**
     * Single-thumbnail row for view type 1; only the entry's first image is shown.
     */
    private class NewsSmallViewHolder extends NewsViewHolder {
        final TextView titleText;
        final ImageView thumbnail;

        public NewsSmallViewHolder(View view) {
            super(view);
            titleText = (TextView) itemView.findViewById(R.id.tv_news_item_news_title);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_news_item_news_thumbnail);
        }

        @Override
        public void bind(int position, Items_datum item) {
            super.bind(position, item);
            titleText.setText(item.getTitle());
            if (item.getImg().size() > 0) {
                loadImage(item.getImg().get(0).getUrl(), thumbnail);
            } else {
                // Passing null still goes through Glide, so the recycled thumbnail does not keep
                // the previous entry's request.
                loadImage(null, thumbnail);
            }
        }
    }

    /**
     * Row for view type 2; it lays out every image of the entry side by side.
     */
    private class NewsMoreViewHolder extends NewsViewHolder {
        final LinearLayout imageContainer;
        final TextView titleText;

        public NewsMoreViewHolder(View view) {
            super(view);
            imageContainer = (LinearLayout) itemView.findViewById(R.id.ll_news_item_news_image);
            titleText = (TextView) itemView.findViewById(R.id.tv_news_item_news_title);
        }

        @Override
        public void bind(int position, Items_datum item) {
            super.bind(position, item);
            titleText.setText(item.getTitle());
            // The holder is recycled, so the previous entry's views are cleared before new ones
            // are added.
            imageContainer.removeAllViews();
            try {
                List<Img> images = item.getImg();
                if (images != null) {
                    ImageView image;
                    LinearLayout.LayoutParams params;
                    View dot;
                    // Width in pixels of the gap views placed between images.
                    int px = (int) context.getResources().getDimension(R.dimen.news_more_img);
                    for (int index = 0; index < images.size(); index++) {
                        image = new ImageView(context);
                        // Width 0 with weight 1 splits the free width evenly. For example, three
                        // images each take a third of the row after the two gaps.
                        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                        image.setLayoutParams(params);
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageContainer.addView(image);

                        // A gap follows every image except the last, so n images give 2n-1
                        // children; for example, 3 images give 5.
                        if (index != images.size() - 1) {
                            dot = new View(context);
                            dot.setLayoutParams(new LinearLayout.LayoutParams(px, 0));
                            imageContainer.addView(dot);
                        }
                    }

                    int imageIndex = 0;
                    // Gap views are plain Views, not ImageViews, so imageIndex only advances on
                    // images and stays in step with the images list.
                    for (int index = 0; index < imageContainer.getChildCount(); index++) {
                        View view = imageContainer.getChildAt(index);
                        if (view instanceof ImageView) {
                            loadImage(images.get(imageIndex).getUrl(), (ImageView) view);
                            imageIndex++;
                        }
                    }

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Ad row for view type 3. Its bind does not call super, so no click handler or count text is
     * set; the helper draws the ad into the row instead.
     */
    private class AdViewHolder extends NewsViewHolder {
        ViewGroup container;
        AdDialogHelper adLoader;

        public AdViewHolder(View view) {
            super(view);
            container = (ViewGroup) view;
            adLoader = new AdDialogHelper(context);
        }

        @Override
        public void bind(int position, Items_datum item) {
            // The ad object travels inside the entry. The helper is given adListener and then
            // renders the ad into the container with the news ad layout.
            final com.pingstart.adsdk.model.NativeAd ad = item.getAd();
            adLoader.setBannerAd(adListener);
            adLoader.showAd(ad, container, R.layout.news_list_item_type_ads);
        }
    }

    /**
     * Hot-word row for view type 5; its root LinearLayout holds the card as child 0.
     */
    private class HotWordViewHolder extends NewsViewHolder {
        final LinearLayout container;

        public HotWordViewHolder(View view) {
            super(view);
            container = (LinearLayout) view;
        }

        @Override
        public void bind(int position, Items_datum item) {

            // The card is only built when three things hold: ask_show_word was on at construction,
            // LockerUtils reports a hot-word update is needed, and screen search is off in
            // VipPrefs. Otherwise the row keeps whatever child it already had.
            if (askShowWord && LockerUtils.isHotwordUpdateNeeded(context, prefs) && !new VipPrefs(context).isScreenSearchOn()) {
                FrameLayout layout = (FrameLayout) inflateView(R.layout.hot_word_item);
                if (layout != null) {
                    hotWordView = new HotWordCard(context, layout, searchKeyword);
                    /** 根据当前的Prefs*/
                    boolean isSearchSdkEnabled = prefs.getBoolean("search_sdk", false);
                    // search_sdk is read fresh here rather than from the cached field. With it
                    // off, the card gets the hot-word data stored in
                    // LockerApplication.sNewsManager.
                    if (!isSearchSdkEnabled) {
                        hotWordView.setContent(LockerApplication.sNewsManager);
                    }
                    // Replacing child 0 keeps a single card in the row across repeated binds.
                    attachChild(layout, 0);
                }
            }
        }

        /**
         * With a null parent, the layout's own root layout parameters are dropped, and the
         * container applies its defaults when the view is added.
         */
        private View inflateView(final int layoutResId) {
            return LayoutInflater.from(context).inflate(layoutResId, null);
        }

        /**
         * An existing child at position is removed first, then view is inserted at that same
         * index; a null view just removes the old one.
         */
        private void attachChild(View view, int position) {
            /** 存在则移除 */
            if (container.getChildAt(position) != null) {
                container.removeViewAt(position);
            }
            if (view != null) {
                container.addView(view, position);
            }
        }
    }
}
