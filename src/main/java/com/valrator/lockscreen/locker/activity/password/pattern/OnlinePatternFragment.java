/*
 * Shows a paged list of online lock patterns, filters paid ones through billing, and drives their
 * downloads. onResume or a refresh calls loadPage, which sets the loading flag and asks
 * PatternListFetcher for the current page. The fetcher answers through onItemsLoaded, onError or
 * onEmpty. A loaded page goes through refreshItems and, when billing is ready, through
 * inventoryListener, then loadLocalPatterns appends it to the adapter and advances page. Every
 * outcome ends in hideLoading, which clears loading so the next fetch can start. The public
 * methods selectPattern, updateItemAt and handleActivityResult take download status and activity
 * results from outside this class.
 */
package com.valrator.lockscreen.locker.activity.password.pattern;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.pattern.adapter.OnlinePatternAdapter;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternItem;
import com.valrator.lockscreen.locker.activity.password.pattern.download.PatternDownloader;
import com.valrator.lockscreen.locker.activity.password.pattern.download.OnlinePattern;
import com.valrator.lockscreen.locker.activity.password.pattern.download.PatternListFetcher;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.billing.BillingHelper;
import com.valrator.lockscreen.locker.utils.billing.BillingResult;
import com.valrator.lockscreen.locker.utils.billing.Inventory;
import com.valrator.lockscreen.locker.utils.billing.PurchaseInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnlinePatternFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        OnlinePatternAdapter.OnPatternItemListener,
        PatternListFetcher.PatternListCallback {

    private static final String TAG = OnlinePatternFragment.class.getName();
    private View errorView;
    private View loadingView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Index of the next page to fetch. onRefresh resets it to 0, and only loadLocalPatterns
     * advances it, so an error or empty result fetches the same page again next time.
     */
    private int page = 0;
    /**
     * Adapter position that purchaseListener uses to find the item a finished purchase belongs to.
     */
    private int selectedPosition;
    /**
     * Holds only the most recently fetched page, because onItemsLoaded clears it first. Being
     * copy-on-write, it lets the filter loops call remove inside a for-each, since they iterate a
     * snapshot and do not throw ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnlinePattern> items = new CopyOnWriteArrayList<>();

    private OnlinePatternAdapter adapter;

    private PatternListFetcher onlineLoader;

    private BillingHelper billingHelper;

    /**
     * True from loadPage until hideLoading. While it is set, loadPage does nothing and onRefresh
     * only stops the spinner.
     */
    private boolean loading = false;
    private PatternDownloader localManager;
    private PatternDownloader.DownloadListener localCallback;
    private VipPrefs networkHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onlineLoader = new PatternListFetcher(getActivity().getApplicationContext());
        localManager = new PatternDownloader(getActivity().getApplicationContext(), true);
        // The object returned by getActivity() must implement DownloadListener, or this cast throws
        // ClassCastException.
        localCallback = (PatternDownloader.DownloadListener) getActivity();

        // Billing setup starts here, well before a page arrives. If it is still not ready when
        // refreshItems runs, paid items are dropped from that page.
        billingHelper = new BillingHelper(getActivity(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.startSetup(setupListener);

        networkHelper = new VipPrefs(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_lock_pattern_online, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorView = view.findViewById(R.id.network_error);
        loadingView = view.findViewById(R.id.center_loading);
        refreshLayout = view.findViewById(R.id.srl_refresh);
        recyclerView = view.findViewById(R.id.rv_lock_pattern_online);
        refreshLayout.setColorSchemeColors(0xff4087f3, 0xffea4233, 0xfffdbf06, 0xff4087f3, 0xff30aa52, 0xffea4233);
        refreshLayout.setOnRefreshListener(this);
        // VIP status is read once here when the adapter is built, while refreshItems reads it
        // again for each page.
        adapter = new OnlinePatternAdapter(getActivity().getApplicationContext(), networkHelper.isVipUser());
        adapter.setHeaderLayoutRes(R.layout.layout_loading_more);
        adapter.bindFooter(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the list does not receive it while
                // refreshLayout.isRefreshing() returns true.
                return refreshLayout.isRefreshing();
            }
        });

        // The callbacks are wired only after the views are found, because onItemsLoaded, onError
        // and onEmpty all touch loadingView, errorView and the adapter.
        onlineLoader.setCallback(this);
        localManager.setListener(localCallback);
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A returning fragment that already shows items keeps them and resumes downloads.
        // Otherwise the center loader is shown and the current page is fetched, which is page 0 on
        // first display.
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            adapter.resetState();
            localManager.resume();
        } else {
            showLoading();
            loadPage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Downloads are paused on stop and resumed in onResume.
        if (localManager != null) {
            localManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown clears the adapter items, releases the downloader and detaches the fetcher. The
        // billing helper is disposed and set to null, and the billing listeners return early once
        // it is null.
        if (adapter != null && adapter.getItems() != null) {
            adapter.getItems().clear();
        }
        if (localManager != null) {
            localManager.release();
        }
        if (onlineLoader != null) {
            onlineLoader.detach();
        }
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the error view retries the same page. updateNetworkViews then shows the
            // loader if the network is up, and keeps the error view otherwise.
            case R.id.network_error:
                loadPage();
                updateNetworkViews();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // This handles three cases. With no network, the spinner stops and the loading flag
        // clears. If a fetch is already in flight, only the spinner stops. Otherwise the list
        // restarts from page 0, and the pending fetch is cancelled before loadPage starts a new
        // one.
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            hideLoading();
        } else if (loading) {
            refreshLayout.setRefreshing(false);
        } else {
            page = 0;
            if (adapter != null && localManager != null) {
                adapter.setFooterHidden(false);
                adapter.clear();
                onlineLoader.cancel();
                loadPage();
            }
        }
    }

    @Override
    public void onProgressButtonClick(View v, int position) {
        applyPattern(adapter.getItem(position), position);
    }

    /**
     * Only item state 1 starts a download at this position, and states 2, 4 and 16 cancel it. Any
     * other state is ignored.
     */
    private void applyPattern(final OnlinePattern item, int position) {
        switch (item.getState()) {
            case 1:
                if (localManager != null) {
                    localManager.startDownload(position, item.getPattern(), item.getTitle());
                }
                break;
            case 2:
            case 4:
            case 16:
                if (localManager != null) {
                    localManager.cancelDownload(item.getPattern(), item.getTitle());
                }
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The preview is started through the activity with request code 1001, so the result
        // arrives at the activity and not at this fragment. Any exception, such as a bad index or
        // an item that is not Serializable, is caught and the click does nothing.
        try {
            Intent intent = new Intent(getActivity(), LockPatternPreviewActivity.class);
            intent.putExtra("EXTRA_POSITION", position);
            intent.putExtra("EXTRA_PATTERN_INFO", (Serializable) adapter.getItems().get(position));
            getActivity().startActivityForResult(intent, 1001);
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoadMore() {
        loadPage();
    }

    /**
     * This guard keeps pull-to-refresh, load-more and the error-view retry from running
     * overlapping fetches of the same page.
     */
    protected void loadPage() {
        if (!loading) {
            loading = true;
            if (onlineLoader != null) {
                onlineLoader.fetchPage(page);
            }
        }
    }

    @Override
    public void onItemsLoaded(List items) {
        this.items.clear();
        this.items.addAll(items);
        refreshItems();
    }

    @Override
    public void onError() {
        if (adapter != null && adapter.isEmpty()) {
            errorView.setVisibility(View.VISIBLE);
        }
        adapter.setFooterState(2);
        hideLoading();
    }

    @Override
    public void onEmpty() {
        if (adapter != null && adapter.isEmpty()) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showToast(getActivity(), R.string.no_more_online_style);
        }
        adapter.setFooterHidden(true);
        adapter.setFooterState(1);
        hideLoading();
    }

    /**
     * This updates the first adapter item whose pattern equals filename and returns a saved
     * PatternItem only for a successful download whose file exists. A status-2 update for an
     * off-screen row is dropped. For example, if position 7 has visible rows 0 to 5, the method
     * returns null and leaves the item unchanged. The locked argument is stored as the purchased
     * flag.
     */
    public PatternItem selectPattern(String filename, int status, int progress, String style, boolean locked) {
        PatternItem patternItem = null;
        if (adapter == null || adapter.getItems() == null) {
            return patternItem;
        }

        int position = 0;
        for (OnlinePattern item : adapter.getItems()) {
            String name = item.getPattern();
            if (filename.equals(name)) {
                if (status == 2 && !isPositionVisible(position)) {
                    break;
                }
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // If a successful download has no file on disk, it is cancelled and the item
                    // is left as it was, and null is returned.
                    if (!new File(LockerUtils.getDownloadedFilePath(getActivity(), filename)).exists()) {
                        localManager.cancelDownload(filename, style);
                        break;
                    }
                    patternItem = localManager.savePattern(filename, style);
                }
                item.setState(status);
                item.setProgress(progress);
                item.setPurchased(locked);
                // Only an attached view holder is rebound. Rows that are off screen get no update
                // from here.
                refreshHolder(position, item);
                break;
            }
            position++;
        }
        return patternItem;
    }

    public void updateItemAt(int position, int status, int progress) {
        // This size check skips positions past the end of the list, for example after a refresh
        // has cleared the adapter.
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > position) {
            OnlinePattern item = adapter.getItems().get(position);
            item.setState(status);
            item.setProgress(progress);
            refreshHolder(position, item);
        }
    }

    public void savePatternFile(String filename, String style) {
        if (localManager != null) {
            localManager.cancelDownload(filename, style);
        }
    }

    private void updateNetworkViews() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This appends the filtered page and calls refreshProgress so download state can apply to the
     * new rows. It then advances page, so after page 0 is shown the next loadPage fetches page 1.
     */
    private void loadLocalPatterns() {
        adapter.setFooterState(0);
        adapter.addItems(items, true);
        localManager.refreshProgress();
        page++;
        hideLoading();
    }

    /**
     * This is the one place loading is reset. loadLocalPatterns, onError, onEmpty and the
     * no-network refresh all end here.
     */
    private void hideLoading() {
        if (loadingView.isShown()) {
            loadingView.setVisibility(View.GONE);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        loading = false;
    }

    /**
     * The range is inclusive. When nothing is laid out, both find calls return -1, so no position
     * of 0 or more counts as visible.
     */
    private boolean isPositionVisible(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        boolean visible = firstVisibleItem <= position && position <= lastVisibleItem;
        return visible;
    }

    private void refreshHolder(int position, OnlinePattern item) {
        OnlinePatternAdapter.OnlineViewHolder holder = null;
        try {
            holder = (OnlinePatternAdapter.OnlineViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        } catch (Exception e) {
        }
        if (holder != null) {
            holder.bind(item, position);
        }
    }

    /**
     * This forwards activity results to the billing helper. After onDestroy nulls the helper, it
     * does nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper != null) {
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    BillingHelper.SetupListener setupListener = new BillingHelper.SetupListener() {
        @Override
        public void onSetupFinished(BillingResult result) {
            if (result.isSuccess()) {
                if (billingHelper == null) return;
            }
        }
    };

    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onInventoryLoaded(BillingResult result, Inventory inventory) {
            // A null helper means the fragment was destroyed while the query ran, so the result is
            // ignored.
            if (billingHelper == null) return;
            // On a failed query every paid item is removed and only free ones are shown.
            if (result.isFailure()) {
                // Without inventory data only free items are shown
                if (items != null && items.size() > 0) {
                    for (OnlinePattern item : items) {
                        if (!item.getFree()) {
                            items.remove(item);
                        }
                    }
                }
                loadLocalPatterns();
            } else {
                if (items != null && items.size() > 0) {
                    for (OnlinePattern item : items) {
                        if (!item.getFree()) {
                            // A paid item with store details gets its price, and it is marked
                            // purchased if the inventory holds a purchase for its SKU. A paid item
                            // without details is removed. Free items are never touched.
                            if (inventory.hasDetails(item.getSku())) {
                                item.setPrice(inventory.getDetails(item.getSku()).getPrice());
                                if (inventory.getPurchase(item.getSku()) != null) {
                                    item.setPurchased(true);
                                }
                            } else {
                                items.remove(item);
                            }
                        }
                    }
                }
                loadLocalPatterns();
            }
        }
    };

    private void refreshItems() {
        // VIP users skip billing and see the whole page. Otherwise, if billing is unavailable,
        // paid items are dropped before the page is appended.
        if (networkHelper.isVipUser()) {
            loadLocalPatterns();
        } else {
            if (billingHelper == null || !billingHelper.isReady()) {
                // Paid items are dropped when billing is unavailable
                if (items != null && items.size() > 0) {
                    for (OnlinePattern item : items) {
                        if (!item.getFree()) {
                            items.remove(item);
                        }
                    }
                }
                loadLocalPatterns();
            } else {
                // Only the SKUs of paid items are queried, and inventoryListener later appends the
                // page.
                List<String> ids = new ArrayList<String>();
                if (items == null || items.size() <= 0) {
                    return;
                }
                for (OnlinePattern item : items) {
                    if (!item.getFree()) {
                        ids.add(item.getSku());
                    }
                }
                billingHelper.queryInventory(true, ids, inventoryListener);
            }
        }
    }

    /**
     * When a purchase succeeds for the selected item's SKU, the item is marked purchased and
     * applyPattern runs on it. That starts its download if the item is in state 1.
     */
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, PurchaseInfo info) {
            if (billingHelper == null) return;
            if (result.isFailure()) return;

            OnlinePattern item = adapter.getItem(selectedPosition);
            if (info != null && info.getSku().equals(item.getSku())) {
                item.setPurchased(true);
                applyPattern(item, selectedPosition);
            }
        }
    };
}
