/*
 * Shows a paged, three-column grid of downloadable lock-screen styles fetched through
 * ThemeListLoader, and ties each entry to download, purchase and apply actions. Each page arrives
 * in onThemesLoaded. loadStyleList and the inventory callback price and filter it against the
 * billing store, then refreshAdapter appends it, adding a VIP card on page 1 and a notice card
 * while the locker or notification access is off. The loading flag, raised by loadStyles and
 * cleared by hideLoading, keeps one page request in flight, while page holds the next page to ask
 * for. ThemeDownloader reports status by URL and progress by position; finished downloads are
 * unzipped and opened in an editor, whose result marks the selected style in ThemeDao. Purchases
 * use request code 4369, and their results reach BillingHelper through handleActivityResult.
 */
package com.valrator.lockscreen.locker.activity.lockstyle;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseListAdapter;
import com.valrator.lockscreen.locker.activity.BaseLockFragment;
import com.valrator.lockscreen.locker.activity.MainActivity;
import com.valrator.lockscreen.locker.activity.VipBuyActivity;
import com.valrator.lockscreen.locker.activity.lockstyle.adapter.OnlineStyleAdapter;
import com.valrator.lockscreen.locker.activity.lockstyle.db.StyleItem;
import com.valrator.lockscreen.locker.activity.lockstyle.db.ThemeDao;
import com.valrator.lockscreen.locker.activity.lockstyle.online.ThemeDownloader;
import com.valrator.lockscreen.locker.activity.lockstyle.online.ThemeListLoader;
import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternConfig;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.prefs.VunglePrefs;
import com.valrator.lockscreen.locker.theme.activity.ThemeInfoActivity;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.ZipUtils;
import com.valrator.lockscreen.locker.utils.billing.BillingHelper;
import com.valrator.lockscreen.locker.utils.billing.BillingResult;
import com.valrator.lockscreen.locker.utils.billing.Inventory;
import com.valrator.lockscreen.locker.utils.billing.PurchaseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnlineStyleFragment extends BaseLockFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        OnlineStyleAdapter.OnlineStyleActionListener, ThemeDownloader.DownloadListener,
        ThemeListLoader.ThemeListCallback, BaseListAdapter.OnItemActionListener {

    /**
     * Passes the flag through the arguments bundle so it survives fragment re-creation; onCreate
     * reads it back into needUpdate.
     */
    public static OnlineStyleFragment newInstance(boolean needUpdate) {
        OnlineStyleFragment fragment = new OnlineStyleFragment();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_NEED_UPDATE", needUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    private View errorView;
    private View loadingView;

    private SwipeRefreshLayout refreshLayout;

    private OnlineStyleAdapter styleAdapter;
    private RecyclerView recyclerView;

    /**
     * Number of the next page to request: starts at 1, is reset to 1 by a pull-to-refresh, and
     * goes up by one only when refreshAdapter appends a page.
     */
    private int page = 1;
    /**
     * Holds only the page just received, not the whole list: onThemesLoaded clears it and
     * refreshAdapter appends it to the adapter. Because it is copy-on-write, the loops below can
     * remove entries inside a for-each, since each iterator walks a snapshot.
     */
    private CopyOnWriteArrayList<PatternConfig> styles = new CopyOnWriteArrayList<>();

    private ThemeDownloader detailPresenter;
    private ThemeListLoader listPresenter;
    private boolean needUpdate = false;
    /**
     * True while a page request is outstanding; loadStyles sets it and only hideLoading clears it,
     * so every path that ends a request has to reach hideLoading or later loads are ignored.
     */
    private boolean loading = false;
    private boolean isVip = false;
    /**
     * Filled only by a successful inventory query; showVipBuy refuses to open the purchase screen
     * while it is empty.
     */
    private String vipPrice = "";

    private VunglePrefs themeHelper;
    private VipPrefs vipHelper;
    private BillingHelper billingHelper;

    private com.google.gson.Gson gson;

    /**
     * Set to 1 or 2 by checkLockerActive and handed to the adapter as the notice card's type.
     */
    private int noticeType;

    private boolean showAd = false;

    private ThemeReceiver themeReceiver;

    private ThemeDao styleStore;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 1;

        listPresenter = new ThemeListLoader(LockerApplication.getInstance());

        detailPresenter = new ThemeDownloader(getActivity().getApplicationContext());

        billingHelper = new BillingHelper(getActivity(), "YOUR_BILLING_PUBLIC_KEY");
        // Setup runs with no listener; loadStyleList and showVipBuy check isSetupDone instead of
        // waiting for it.
        billingHelper.startSetup(null);
        vipHelper = new VipPrefs(getActivity());
        themeHelper = new VunglePrefs(getActivity());

        gson = new com.google.gson.Gson();
        showAd = appPreferences.getBoolean("style_show_ad", false);
        styleStore = new ThemeDao(mainActivity);

        if (getArguments() != null) {
            needUpdate = getArguments().getBoolean("EXTRA_NEED_UPDATE");
        }

        themeReceiver = new ThemeReceiver();

        // Registered on mainActivity here and unregistered in onDestroy, so the receiver lives as
        // long as the fragment, not just its view.
        themeReceiver.register();

        setupAd();

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Re-read each time the view is built, so a purchase made while the view was gone is
        // picked up.
        isVip = vipHelper.isVipUser();
        return inflateView(inflater, container, R.layout.fragment_mainscreen_style_online);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        errorView = view.findViewById(R.id.network_error);
        loadingView = view.findViewById(R.id.center_loading);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout_main_screen_style_online);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_main_screen_style_online);

        // The loader and downloader outlive the views, so their callbacks are bound to this
        // fragment again each time the view is built.
        listPresenter.setCallback(this);
        detailPresenter.setListener(this);

        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);

        styleAdapter = new OnlineStyleAdapter(getActivity());
        styleAdapter.setHeaderLayoutRes(R.layout.layout_loading_more);
        // Rows flagged hidden are unlocked for VIP users, and favorite rows are unlocked when
        // notification access is already granted.
        styleAdapter.setHiddenUnlocked(vipHelper.isVipUser());
        styleAdapter.setFooterLayoutRes(R.layout.card_view_vip);
        styleAdapter.setFavoriteUnlocked(LockerUtils.isNotificationAccessEnabled(getActivity()));
        styleAdapter.setSwitchLayoutRes(R.layout.card_view_lockerswitch);
        styleAdapter.setListener((BaseListAdapter.OnItemActionListener) this);
        styleAdapter.setActionListener((OnlineStyleAdapter.OnlineStyleActionListener) this);

        recyclerView.setItemViewCacheSize(11);

        recyclerView.setHasFixedSize(true);
        // Three columns; with the lookup below, a page of six single-cell styles fills two rows,
        // while each type 0, 2 or 3 item spans a full row of three.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int itemViewType = styleAdapter.getItemViewType(i);
                // view types 0, 2 and 3 take the whole row, 1 and 4 a single cell
                switch (itemViewType) {
                    case 0:
                    case 2:
                    case 3:
                        return layoutManager.getSpanCount();
                    case 1:
                    case 4:
                        return 1;
                    default:
                        return -1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(styleAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // swallow touches while a refresh is running
                return refreshLayout.isRefreshing();
            }
        });

        refreshLayout.setColorSchemeColors(-12548109, -1424845, -147706,
                -12548109, -13587886, -1424845);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty adapter means a page was already shown, so only the downloader is restarted,
        // paired with the stop in onStop, instead of reloading.
        if (styleAdapter != null && styleAdapter.getItemCount() > 0) {
            detailPresenter.start();
        } else {
            // When an update was requested, a request still pending from before is cancelled so
            // loadStyles can start a fresh one.
            if (needUpdate && listPresenter != null) {
                listPresenter.cancelRequests();
                // The cancelled request never calls back, so nothing else would clear the flag.
                loading = false;
            }

            showLoadingIfNeeded();
            loadStyles();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (detailPresenter != null) {
            // Stops downloader updates while the fragment is not visible; onResume starts them
            // again.
            detailPresenter.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops Glide's in-memory image cache once the grid's views are gone.
        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (themeReceiver != null) {
            themeReceiver.unregister();
        }

        if (styleAdapter != null) {
            styleAdapter.destroyAds();
        }

        if (detailPresenter != null) {
            detailPresenter.release();
        }

        if (listPresenter != null) {
            listPresenter.release();
        }

        if (billingHelper != null) {
            // Nulling the helper after dispose turns the three billing callbacks into no-ops,
            // since each first checks billingHelper != null.
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_error:
                if (listPresenter != null) {
                    // Retries the same page number, since page only advances after a success;
                    // updateErrorView then shows the spinner if the network is back, or keeps the
                    // error view if not.
                    listPresenter.loadPage(page);
                    updateErrorView();
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mainscreen_online, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit: {
                Intent intent = new Intent(mainActivity, LocalMainScreenStyleActivity.class);
                // Started through the host activity with request code 2, so its result is
                // delivered to the activity rather than to onActivityResult here.
                mainActivity.startActivityForResult(intent, 2);
                Analytics2.logEvent(getContext(), "首页入口点击", "点击入口", "样式右上角本地");
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MainActivity host = mainActivity;
        // 0xFFFFFFFF is the int -1. Request 5 comes back from openStyleEditor and request 4 from
        // showVipBuy.
        if (resultCode == 0xFFFFFFFF) {
            if (requestCode == 5) {
                String style = data.getStringExtra("EXTRA_MAINSCREEN_STYLE_FILE_NAME");
                if (!TextUtils.isEmpty(style)) {
                    // Keeps one stored style selected: the item whose filePath equals the returned
                    // name is set to 1, any other item at 1 is reset to 0 and saved, and items
                    // already at 0 are not rewritten.
                    List<StyleItem> items = styleStore.getAll();
                    if (items != null) {
                        for (StyleItem item : items) {
                            if (style.equals(item.filePath)) {
                                item.styleSelected = 1;
                                styleStore.markSelected(item);
                            } else {
                                if (item.styleSelected == 1) {
                                    item.styleSelected = 0;
                                    styleStore.markSelected(item);
                                }
                            }
                        }
                    }
                }

                if (mainActivity != null) {
                    mainActivity.requestShare();
                }
            } else if (requestCode == 4) {
                purchaseVip();
            }
        }
    }

    public void purchaseVip() {
        try {
            if (billingHelper != null) {
                // The request code 4369 is what handleActivityResult matches to hand the result
                // back to the billing helper, which then calls unlockCallback.
                billingHelper.launchPurchaseFlow(mainActivity,
                        "locker_vip",
                        4369,
                        unlockCallback);
            }
        } catch (Exception e) {
            // Any exception from starting the purchase flow goes to the shared billing error
            // handler instead of propagating.
            BillingHelper.handleBillingError();
        }
    }

    @Override
    public void onRefresh() {
        // With no network, or with a request already running, the refresh gesture is just ended;
        // hideLoading also clears the loading flag.
        if (!CommonUtils.isNetworkAvailable(mainActivity)) {
            hideLoading();
        } else if (loading) {
            hideLoading();
        } else {
            // Starting over: page 1 makes refreshAdapter insert the VIP and notice cards again,
            // the adapter is emptied, and any request still pending is cancelled before the first
            // page is loaded again.
            page = 1;
            if (styleAdapter != null && listPresenter != null) {
                styleAdapter.setFooterHidden(false);
                styleAdapter.clear();

                listPresenter.cancelRequests();
                loadStyles();
            }
        }
    }

    @Override
    public void onAdClick() {
        showVipBuy();
    }

    @Override
    public void onSwitchClick(int type) {
        // Type 1 stores the locker as active, starts it, and drops the notice card. Type 2 only
        // opens the notification-access settings; the card stays until handleActivityResult sees
        // request 33 with access granted.
        if (type == 1) {
            lockerPreferences.putBoolean("active_locker_preference", true);
            LockerUtils.activateLocker(LockerApplication.getInstance());
            if (styleAdapter != null) {
                dismissNoticeCard();
            }
        } else if (type == 2) {
            LockerUtils.openNotificationAccessSettings(mainActivity);
        }
    }

    @Override
    public void onThemeClick(int position) {
        Analytics2.logEvent(getContext(), "首页入口点击", "点击入口", "主题样式");
        // Remembered so that themeUnlockCallback can find this style again when the purchase flow
        // returns.
        clickedPosition = position;
        PatternConfig style = styleAdapter.getItem(position);
        // The viewed flag is stored per title in themeHelper, so it is reloaded on every click and
        // written back the first time a free or owned style is opened.
        style.setViewed(themeHelper.getBoolean(style.getTitle(), false));
        // Enabled styles, every style for a VIP user, and purchased styles open the detail screen.
        // Any other style starts a purchase keyed by its version, the same value loadStyleList
        // sends as its product id.
        if (style.isEnabled()
                || vipHelper.isVipUser()
                || style.isUnlocked()) {

            if (!style.isViewed()) {
                style.setViewed(true);
                themeHelper.putBoolean(style.getTitle(), true);
            }

            Intent intent = new Intent(getActivity(), ThemeInfoActivity.class);
            intent.putExtra("home.solo.theme.extra.PACKAGE", style.getDescription());
            intent.putExtra("home.solo.theme.extra.URL", style.getTitle());
            intent.putExtra("home.solo.theme.extra.cover_img", style.getPreview());
            intent.putExtra("home.solo.theme.extra.preview_img", style.getThumbnail());
            intent.putExtra("home.solo.theme.extra.NAME", style.getName());

            startActivity(intent);
        } else {
            purchaseStyle(style.getVersion());
        }
    }

    @Override
    public void onLoadMore() {
        // Goes through loadStyles so that the loading flag blocks duplicate page requests while
        // the user keeps scrolling.
        loadStyles();
    }

    protected void loadStyles() {
        if (!loading) {
            loading = true;

            if (listPresenter != null) {
                listPresenter.loadPage(page);
            }
        }
    }

    private void updateErrorView() {
        // With a network the spinner replaces the error view; without one the error view stays and
        // the spinner is hidden.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingIfNeeded() {
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onThemesLoaded(List<PatternConfig> patternConfigs) {
        // Replaces the buffer with this page only; earlier pages stay in the adapter because
        // refreshAdapter appends.
        styles.clear();
        styles.addAll(patternConfigs);
        loadStyleList();
    }

    @Override
    public void onLoadFailed() {
        // Error display comes first, then hideLoading clears the loading flag so a retry or
        // refresh can start a new request.
        showLoadError();
        hideLoading();
    }

    @Override
    public void onLoadEmpty() {
        showNoMore();
        hideLoading();
    }

    @Override
    public void onStatusChanged(String themeUrl, int status, String packageName) {
        updateStyle(themeUrl, status, packageName, true);
    }

    @Override
    public void onProgressChanged(int position, final int progress) {
        // Progress may arrive for a position the list no longer holds, for instance after a
        // refresh emptied it, so positions past the end are ignored.
        if (styleAdapter != null
                && styleAdapter.getItems() != null
                && styleAdapter.getItems().size() > position) {
            PatternConfig style = styleAdapter.getItem(position);
            // Progress is written into the same state field that handleStyleAction switches on.
            style.setState(progress);
            refreshItem(position, style);
        }
    }

    private void updateStyle(String styleUrl, int status, String packageName, boolean isNew) {
        findAndUpdateStyle(styleUrl, status, packageName, isNew);
    }

    private void handleStyleAction(PatternConfig style, final int position) {
        // State 1 starts a download, 8 unzips and opens the downloaded file, and 2, 4 and 16
        // cancel the download; any other value does nothing. 8 is the value of
        // DownloadManager.STATUS_SUCCESSFUL, which findAndUpdateStyle stores once a download
        // completes.
        switch (style.getState()) {
            case 1:
                if (detailPresenter != null) {
                    detailPresenter.startDownload(position, style.getTitle(), style.getName());
                }
                break;
            case 8:
                applyStyle(style.getTitle());
                break;
            case 2:
            case 4:
            case 16:
                if (detailPresenter != null) {
                    detailPresenter.cancelDownload(style.getTitle(), style.getName());
                }
                break;
        }
    }

    private void loadStyleList() {
        // VIP users see every style without a price check. With billing ready, prices come from
        // the store first. Without billing, paid styles are dropped.
        if (vipHelper.isVipUser()) {
            refreshAdapter();
        } else if (billingHelper != null && billingHelper.isSetupDone()) {
            // The query asks for the VIP product plus the version of each style that is not
            // enabled. For example, a page with two paid styles sends three product ids.
            List<String> productIds = new ArrayList<>();
            productIds.add("locker_vip");

            if (styles != null && styles.size() > 0) {
                for (PatternConfig style : styles) {
                    if (!style.isEnabled()) {
                        productIds.add(style.getVersion());
                    }
                }
                billingHelper.queryInventory(true, productIds, billingCallback);
            }
        } else {
            // Without billing, price and ownership can't be checked, so styles that are not
            // enabled are removed from this page before it is shown.
            if (styles != null && styles.size() > 0) {
                for (PatternConfig style : styles) {
                    if (!style.isEnabled()) {
                        styles.remove(style);
                    }
                }
            }
            refreshAdapter();
        }
    }

    /**
     * Returns true while the notice card should show. Locker activation is checked before
     * notification access, so a user missing both gets type 1.
     */
    private boolean checkLockerActive() {
        boolean noticeVisible;
        AppPrefs preferences = new AppPrefs(getActivity().getApplicationContext());
        // notice card: 1 = locker not activated yet, 2 = notification access missing
        if (!preferences.getBoolean("active_locker_preference", false)) {
            noticeType = 1;
            noticeVisible = true;
        } else if (!LockerUtils.isNotificationAccessEnabled(getActivity().getApplicationContext())) {
            noticeType = 2;
            noticeVisible = true;
        } else {
            noticeVisible = false;
        }

        return noticeVisible;
    }

    private void refreshAdapter() {
        styleAdapter.setFooterState(0);
        // On page 1, for a non-VIP user with the locker inactive, the VIP card is put at 0 and
        // then the notice card at 0, giving notice, VIP, styles. unlockCallback relies on that
        // order when it looks for the VIP card at position 1.
        if (!vipHelper.isVipUser() && page == 1) {
            PatternConfig vipCard = new PatternConfig();
            vipCard.setHidden(true);
            styles.add(0, vipCard);
        }
        if (checkLockerActive() && page == 1) {
            PatternConfig adapterBean = new PatternConfig();
            adapterBean.setFavorite(true);

            styleAdapter.setFavoriteUnlocked(!checkLockerActive());
            styleAdapter.setItemType(noticeType);

            styles.add(0, adapterBean);
        }

        // Appends the page, then asks the downloader to sync so download states can be reported
        // for the new rows.
        styleAdapter.addItems(styles);
        detailPresenter.syncAll();

        // Only reached when a page was appended, so failed or empty loads leave page pointing at
        // the same page.
        ++page;
        hideLoading();
    }

    private void showLoadError() {
        // An empty grid shows the full-screen error view; a grid that already has rows keeps them
        // and shows a toast. The footer goes to state 2 in both cases.
        if (styleAdapter.getItemCount() <= 0) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showToast(mainActivity, R.string.wallpaper_load_error);
        }
        styleAdapter.setFooterState(2);
    }

    private void showNoMore() {
        // The footer is hidden and set to state 1 here; refreshAdapter sets it back to 0 on the
        // next page, and onRefresh makes it visible again.
        if (styleAdapter.getItemCount() <= 0) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showToast(mainActivity, R.string.no_more_online_style);
        }
        styleAdapter.setFooterHidden(true);
        styleAdapter.setFooterState(1);
    }

    private void hideLoading() {
        // The one place the loading flag is cleared, together with both progress indicators.
        if (loadingView.isShown()) {
            loadingView.setVisibility(View.GONE);
        }

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        loading = false;
    }

    private int clickedPosition;

    private void purchaseStyle(String styleUrl) {
        try {
            if (billingHelper != null) {
                // Shares request code 4369 with the VIP purchase, but the result goes to
                // themeUnlockCallback.
                billingHelper.launchPurchaseFlow(getActivity(),
                        styleUrl,
                        4369,
                        themeUnlockCallback);
            }
        } catch (Exception e) {
            BillingHelper.handleBillingError();
        }
    }

    /** The notice card at the top of the list, if it still stands, goes. */
    private void dismissNoticeCard() {
        styleAdapter.setFavoriteUnlocked(true);
        // Only a favorite-flagged item at the top counts as the notice card that refreshAdapter
        // inserted; any other first row is left alone.
        if (styleAdapter.getItem(0) != null && styleAdapter.getItem(0).isFavorite()) {
            styleAdapter.removeItem(0);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 4369 is the request code both purchase flows use, so its results go back to the billing
        // helper, which then calls the matching purchase listener.
        if (requestCode == 4369) {
            if (billingHelper != null) {
                billingHelper.handleActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 33) {
            // Access is checked again here instead of being read from the result, then stored
            // under NOTIFICATION_PREVIEW.
            boolean enabled = LockerUtils.isNotificationAccessEnabled(getActivity());
            lockerPreferences.putBoolean("NOTIFICATION_PREVIEW", enabled);
            if (enabled && styleAdapter != null) {
                dismissNoticeCard();
            }
        }
    }

    BillingHelper.InventoryListener billingCallback = new BillingHelper.InventoryListener() {
        @Override
        public void onInventoryLoaded(BillingResult result, Inventory inv) {
            if (billingHelper != null) {
                if (result.isFailure()) {
                    // When the query fails, prices are unknown, so paid styles are dropped exactly
                    // as when billing is not set up.
                    if (styles != null && styles.size() > 0) {
                        for (PatternConfig style : styles) {
                            if (!style.isEnabled()) {
                                styles.remove(style);
                            }
                        }
                    }
                    refreshAdapter();
                } else {
                    if (inv.hasDetails("locker_vip")) {
                        vipPrice = inv.getDetails("locker_vip").getPrice();

                        PurchaseInfo info = inv.getPurchase("locker_vip");
                        // VIP is true exactly when the inventory holds a purchase of locker_vip.
                        isVip = info != null;

                        // justBecameVip is written only while the stored state is not VIP, so it
                        // is set true on a change from non-VIP to VIP and left alone for a user
                        // who was already VIP.
                        if (!vipHelper.isVipUser()) {
                            vipHelper.setJustBecameVip(isVip);
                        }

                        vipHelper.setVipUser(isVip);
                        // Losing VIP also turns off the premium and premium-style settings.
                        if (!isVip) {
                            vipHelper.setPremiumEnabled(false);
                            vipHelper.setPremiumStyleEnabled(false);
                        }
                    }

                    if (styles != null && styles.size() > 0) {
                        for (PatternConfig style : styles) {
                            if (!style.isEnabled()) {
                                // A paid style the store knows gets its price, and is unlocked if
                                // the inventory holds a purchase of it; a paid style with no store
                                // details is removed from this page.
                                if (inv.hasDetails(style.getVersion())) {
                                    style.setPrice(inv.getDetails(style.getVersion()).getPrice());

                                    PurchaseInfo buyInfo = inv.getPurchase(style.getVersion());
                                    if (buyInfo != null) {
                                        style.setUnlocked(true);
                                    }
                                } else {
                                    styles.remove(style);
                                }
                            }
                        }
                    }
                    refreshAdapter();
                }
            }
        }
    };

    BillingHelper.PurchaseListener unlockCallback = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, PurchaseInfo info) {
            if (billingHelper != null && !result.isFailure()) {
                // Only the VIP product removes the VIP card; mainActivity.openVipFromDrawer still
                // runs after any successful purchase reported here.
                if (info.getSku().equals("locker_vip")) {
                    isVip = true;
                    vipHelper.setVipUser(isVip);
                    vipHelper.setJustBecameVip(true);
                    if (styleAdapter != null) {
                        styleAdapter.setHiddenUnlocked(true);
                        // the VIP card follows the notice card when one is shown
                        int position = checkLockerActive() ? 1 : 0;
                        if (styleAdapter.getItem(position) != null && styleAdapter.getItem(position).isHidden()) {
                            styleAdapter.removeItem(position);
                        }
                    }
                }

                if (mainActivity != null) {
                    mainActivity.openVipFromDrawer();
                }
            }
        }
    };

    BillingHelper.PurchaseListener themeUnlockCallback = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, PurchaseInfo info) {
            if (billingHelper != null && !result.isFailure()) {
                // Uses the position saved in onThemeClick. The SKU check makes sure that row still
                // holds the purchased style; on a match, handleStyleAction acts on the style's
                // current state, so state 1, for example, starts its download.
                PatternConfig style = styleAdapter.getItem(clickedPosition);
                if (info != null && info.getSku().equals(style.getVersion())) {
                    style.setUnlocked(true);
                    handleStyleAction(style, clickedPosition);
                }
            }
        }
    };

    public void applyStyle(final String styleUrl) {
        try {
            // Unzips the downloaded file for this URL into the style directory. The editor only
            // opens for a non-empty path, and any exception leaves the screen unchanged.
            String fileName = LockerUtils.getLockStyleFilePath(mainActivity, styleUrl);

            final String downloadFileName = fileName;
            String desFileName = LockerUtils.getLockStyleDir(mainActivity);

            String pathName = ZipUtils.unzipFile(downloadFileName, desFileName);

            if (!TextUtils.isEmpty(pathName)) {
                openStyleEditor(pathName);
            }
        } catch (Exception e1) {
        }
    }

    private void openStyleEditor(String styleFileName) {
        if (mainActivity != null) {
            Intent intent = new Intent(mainActivity, LockOnlineStyleActivity.class);
            intent.putExtra("EXTRA_MAINSCREEN_STYLE_FILE_NAME", styleFileName);
            // Request code 5 is what onActivityResult checks before marking the returned file as
            // the selected style.
            startActivityForResult(intent, 5);
        }
    }

    public void updateStyleInfo(String url, String packageName) {
        if (detailPresenter != null) {
            // Called by ThemeReceiver on ACTION_MAINSCREEN_UPDATE and cancels the download for
            // that URL and package.
            detailPresenter.cancelDownload(url, packageName);
        }
    }

    private void refreshItem(final int position, PatternConfig style) {
        try {
            OnlineStyleAdapter.StyleViewHolder holder = (OnlineStyleAdapter.StyleViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        } catch (Exception e) {
        }
    }

    /**
     * Finds the first row whose title equals the URL and stores the new status on it. The
     * StyleItem returned is non-null only when resolveTheme produced one for a successful download
     * not yet recorded; in every other case the result is null.
     */
    public StyleItem findAndUpdateStyle(String styleUrl, int action, String packageName, boolean isNew) {
        StyleItem item = null;

        if (styleAdapter != null && styleAdapter.getItems() != null) {
            // Counted alongside the loop, so it equals the adapter position of the matching row.
            int position = 0;
            for (PatternConfig style : styleAdapter.getItems()) {
                if (styleUrl.equals(style.getTitle())) {
                    if (action == DownloadManager.STATUS_SUCCESSFUL) {
                        String pathName = LockerUtils.getLockStyleFilePath(getActivity(), styleUrl);
                        // A success report whose file is missing is handled as a failure: the
                        // download is cancelled and the row keeps its old state.
                        if (!new File(pathName).exists()) {
                            detailPresenter.cancelDownload(styleUrl, packageName);
                            break;
                        }

                        // A successful download that is not yet recorded must resolve into a
                        // StyleItem first; if that yields null, the row is left unchanged.
                        if (!detailPresenter.isDownloaded(styleUrl)) {
                            item = detailPresenter.resolveTheme(styleUrl, packageName);

                            if (item == null) {
                                break;
                            }
                        }
                    }
                    style.setState(action);
                    // onStatusChanged passes true, so every status change also marks the style
                    // unlocked.
                    style.setUnlocked(isNew);

                    refreshItem(position, style);
                    break;
                }
                ++position;
            }
        }
        return item;
    }

    public void showVipBuy() {
        // The purchase screen needs billing setup to be done and a VIP price from the inventory;
        // otherwise the shared error handler runs.
        if (billingHelper == null
                || !billingHelper.isSetupDone()
                || TextUtils.isEmpty(vipPrice)) {
            BillingHelper.handleBillingError();
        } else {
            Intent intent = new Intent(mainActivity, VipBuyActivity.class);
            intent.putExtra("VIP_BUY_PRICE", vipPrice);
            // Request 4 comes back to onActivityResult, which starts purchaseVip when the result
            // code is -1.
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Forwards two broadcasts to this fragment: a style update cancels that style's download, and
     * a lock-open notice runs the same steps as the locker switch.
     */
    private class ThemeReceiver extends BroadcastReceiver {

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_MAINSCREEN_UPDATE");
            filter.addAction("ACTION_LOCK_OPEN");
            mainActivity.registerReceiver(this, filter);
        }

        public void unregister() {
            mainActivity.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("ACTION_MAINSCREEN_UPDATE".equals(intent.getAction())) {
                    String url = intent.getStringExtra("EXTRA_MAINSCREEN_STYLE_URL");
                    String packageName = intent.getStringExtra("EXTRA_MAINSCREEN_STYLE_TITLE");
                    updateStyleInfo(url, packageName);
                } else if ("ACTION_LOCK_OPEN".equals(intent.getAction())) {
                    // Same path as tapping the switch card with type 1: the locker is stored as
                    // active, started, and the notice card is dropped.
                    onSwitchClick(1);
                }
            }
        }
    }

    private void setupAd() {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees Glide's memory cache when the system reports low memory.
        Glide.get(getActivity()).clearMemory();
    }
}
