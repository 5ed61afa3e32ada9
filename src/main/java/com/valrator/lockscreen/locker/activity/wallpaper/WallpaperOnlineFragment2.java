/*
 * Shows a paged, three-column grid of online wallpapers for one category, fetched page by page
 * through a WallpaperLoader and appended to a LiveWallpaperAdapter. The `page` counter and the
 * `loading` flag are the shared state: requestNextPage sets `loading` and asks the loader for
 * `page`, and each loader callback (onLoaded, onError, onEmpty) ends in hideLoading, which clears
 * the flag again. Pull-to-refresh resets to page 1, clears the adapter and cancels pending
 * requests before asking again. onStop writes the current list and page into the arguments bundle,
 * and onViewCreated replays them so the grid comes back without a request. Tapping an item copies
 * the list into a static holder and opens the preview activity.
 */
package com.valrator.lockscreen.locker.activity.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.wallpaper.adapter.LiveWallpaperAdapter;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperItem;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperLoader;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.prefs.VunglePrefs;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;

import java.util.ArrayList;
import java.util.List;

public class WallpaperOnlineFragment2 extends Fragment implements View.OnClickListener,
        LiveWallpaperAdapter.LiveWallpaperListener, WallpaperLoader.LoadCallback {

    /**
     * Number of the next page to request: it starts at 1, onLoaded adds one after each page
     * arrives, and refresh sets it back to 1; after two loaded pages it is 3.
     */
    private int                        page    = 1;
    private SwipeRefreshLayout         refreshLayout;
    private RecyclerView               recyclerView;
    private LiveWallpaperAdapter       adapter;
    private GridLayoutManager          layoutManager;
    private View                       errorView;
    private View                       loadingView;
    /**
     * True from requestNextPage until hideLoading, so a second request cannot start while one is
     * running; hideLoading is the only place that sets it back to false.
     */
    private boolean                    loading = false;
    private WallpaperLoader presenter;
    private Activity                   activity;
    private VunglePrefs wallpaperManager;
    private int                        selectedPosition;
    /**
     * Starts as the first category name and is replaced in onCreate from the arguments.
     */
    String category = LockStyleConstants.categoryNames[0];

    public static WallpaperOnlineFragment2 newInstance() {
        WallpaperOnlineFragment2 fragment = new WallpaperOnlineFragment2();
        Bundle args = new Bundle();
        // The same arguments bundle later also holds the saved list and page written by saveState.
        args.putString("EXTRA_CATEGORY", LockStyleConstants.categoryNames[0]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getString returns null when the key is absent, so arguments without
            // "EXTRA_CATEGORY" leave the category null.
            category = args.getString("EXTRA_CATEGORY");
        }
        activity = getActivity();
        // The loader has to exist before onViewCreated and onStart, since both of them can call
        // requestNextPage.
        presenter = new WallpaperLoader(activity, category);
        presenter.setCallback(this);
        wallpaperManager = new VunglePrefs(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_online, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, or with a request already running, the refresh only stops the
                // spinner and keeps the current list.
                if (!CommonUtils.isNetworkAvailable(activity)) {
                    hideLoading();
                } else if (loading) {
                    hideLoading();
                } else {
                    // Order matters here: the page is reset and the list cleared before the new
                    // request, so page 1 is appended to an empty adapter and the page counter
                    // matches the shown data again.
                    page = 1;
                    if (adapter != null && presenter != null) {
                        adapter.setFooterHidden(false);
                        adapter.clear();
                        presenter.cancelRequests();
                        requestNextPage();
                    }
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_online_wallpaper);
        recyclerView.setItemViewCacheSize(16);
        recyclerView.stopScroll();
        recyclerView.setHasFixedSize(true);

        errorView = view.findViewById(R.id.network_error);
        loadingView = view.findViewById(R.id.center_loading);

        adapter = new LiveWallpaperAdapter(activity, this, this);
        adapter.setHeaderLayoutRes(R.layout.layout_more_holder);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Three columns; the span lookup below decides how many of them each row type uses.
        layoutManager = new GridLayoutManager(view.getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = -1;
                // View type 1 takes one cell, view type 2 the whole row
                switch (adapter.getItemViewType(position)) {
                    case 2:
                        // With a span count of 3, a type 2 item fills all three cells of its row.
                        spanSize = layoutManager.getSpanCount();
                        break;
                    case 1:
                        spanSize = 1;
                        break;
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Swallow touches on the list while a refresh is running
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return refreshLayout.isRefreshing();
            }
        });

        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);

        // A list saved under "STATE_WALLPAPER_LIST" is shown again without a network request.
        // After that, the data count is nonzero, so onStart() skips its initial load.
        Bundle args = getArguments();
        // onLoaded increments `page`, so the saved value is written after it, not before. For
        // example, with a saved page of 3, onLoaded first raises `page` from 1 to 2, and then the
        // assignment sets it to 3; doing it the other way round would end at 4.
        if (args != null) {
            ArrayList<WallpaperItem> list = args.getParcelableArrayList("STATE_WALLPAPER_LIST");
            int currentPage = args.getInt("STATE_WALLPAPER_PAGE");
            if (list != null) {
                onLoaded(list);
                page = currentPage;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only when the adapter holds no data, so a restored list or a return from the
        // background does not fetch page 1 again.
        if (adapter.getDataCount() <= 0) {
            showLoading();
            requestNextPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Glide's memory cache is cleared every time the fragment stops, and then the list is
        // saved.
        Glide.get(getActivity()).clearMemory();
        saveState();
    }

    /**
     * The cast needs getItems to return an ArrayList, otherwise a ClassCastException is thrown.
     * The saved values live in the arguments bundle, which onViewCreated reads when the view is
     * built again.
     */
    private void saveState() {
        Bundle args = getArguments();
        if (adapter.getItems() != null) {
            args.putParcelableArrayList("STATE_WALLPAPER_LIST", (ArrayList) adapter.getItems());
            args.putInt("STATE_WALLPAPER_PAGE", page);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the error view is handled here, so taps on the loading view have no effect.
        switch (view.getId()) {
            case R.id.network_error:
                // Retries the current page, then shows the loading view in place of the error view
                // when a network is present; otherwise the error view stays.
                requestNextPage();
                updateErrorVisibility();
                break;
        }
    }

    private void showLoading() {
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void updateErrorVisibility() {
        if (CommonUtils.isNetworkAvailable(activity)) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(int position) {
        selectedPosition = position;
        // The preview gets only the index through EXTRA_POSITION; the items go through the static
        // LockerApplication.sWallpaperItems, which is replaced as a whole. If that list is null,
        // nothing is copied.
        if (LockerApplication.sWallpaperItems != null) {
            LockerApplication.sWallpaperItems.clear();
            if (adapter.getItems() != null) {
                LockerApplication.sWallpaperItems.addAll(adapter.getItems());
            }
        }
        Intent intent = new Intent(activity, WallpaperOnlinePreviewActivity.class);
        intent.putExtra("EXTRA_POSITION", position);

        // It is started from the host activity with request code 64, so the result goes to that
        // activity's onActivityResult and not to this fragment's.
        activity.startActivityForResult(intent, 64);

        // 统计事件
        Analytics2.logEvent(getContext(), "壁纸入口点击", "点击入口", "VIP模块壁纸item");
    }

    @Override
    public void onLoadMore() {
        requestNextPage();
    }

    protected void requestNextPage() {
        // If a load is in progress, the call does nothing; the adapter's load-more trigger and the
        // retry button both rely on this guard.
        if (!loading) {
            loading = true;
            if (presenter != null) {
                presenter.loadCategory(page);
            }
        }
    }

    @Override
    public void onLoaded(List<WallpaperItem> list) {
        // Appends the new page, advances `page`, and stops both the center loader and the refresh
        // spinner.
        adapter.setFooterState(0);
        adapter.addItems(list);
        page++;
        hideLoading();
    }

    @Override
    public void onError() {
        // With an empty list the full-screen error view is shown; with items already shown, a
        // toast is used instead and the grid stays. The footer goes to state 2 in both cases.
        if (adapter.getDataCount() <= 0) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showToast(activity, R.string.wallpaper_load_error);
        }
        adapter.setFooterState(2);
        hideLoading();
    }

    @Override
    public void onEmpty() {
        // Same split as onError, but the footer is also hidden and set to state 1.
        if (adapter.getDataCount() <= 0) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showToast(activity, R.string.wallpaper_load_nomore);
        }
        adapter.setFooterHidden(true);
        adapter.setFooterState(1);
        hideLoading();
    }

    /**
     * Every loader callback and the refresh shortcuts end here, and that reset of `loading` is
     * what allows the next requestNextPage.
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

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(getActivity()).clearMemory();
    }

}
