/*
 * Shows one category of online wallpapers in a three-column grid that loads further pages on
 * demand, with pull-to-refresh restarting from page one. onCreate builds a WallpaperLoader for the
 * category and registers this fragment as its callback; loadNextPage asks it for the current page,
 * and onLoaded, onError or onEmpty update the adapter's footer and end the busy state through
 * hideLoading. The loaded list and page number are written into the fragment's own arguments
 * bundle in onStop and replayed in onViewCreated, so a recreated view shows the same items without
 * refetching. The loading flag stops overlapping requests and is cleared only in hideLoading.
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

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.wallpaper.adapter.LiveWallpaperAdapter;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperItem;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperLoader;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WallpaperOnlineFragment extends Fragment implements View.OnClickListener, LiveWallpaperAdapter.LiveWallpaperListener, WallpaperLoader.LoadCallback {

    private SwipeRefreshLayout refreshLayout;

    private GridLayoutManager gridLayoutManager;
    private LiveWallpaperAdapter adapter;
    private RecyclerView recyclerView;
    private WallpaperLoader presenter;
    //重新加载和加载更多时的页面
    private View errorView, loadingView;
    //数据的页码
    private int page = 1;
    //是否在加载
    private boolean loading = false;

    /**
     * Replaced by the EXTRA_CATEGORY argument in onCreate; passed to the loader and used in the
     * item-click analytics label.
     */
    String category = LockStyleConstants.categoryNames[0];
    /**
     * When true and the grid is empty at onStart, pending loader requests are cancelled before the
     * first page is requested.
     */
    boolean needUpdate = false;

    private Activity activity;

    /**
     * The same arguments bundle later also receives the saved list and page from saveState, so all
     * four keys share one Bundle.
     */
    public static WallpaperOnlineFragment newInstance(String category,boolean needUpdate) {
        WallpaperOnlineFragment fragment = new WallpaperOnlineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CATEGORY",category);
        bundle.putBoolean("EXTRA_NEED_UPDATE",needUpdate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            category = bundle.getString("EXTRA_CATEGORY");
            needUpdate = bundle.getBoolean("EXTRA_NEED_UPDATE");
        }
        activity = getActivity();
        presenter = new WallpaperLoader(activity,category);
        presenter.setCallback(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_online, container, false);
    }

    //初始化控件，Recyclerview等
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, or with a load already running, the refresh only stops the
                // spinner and the current list stays as it is.
                if(!CommonUtils.isNetworkAvailable(activity)){
                    hideLoading();
                }else if(loading){
                    hideLoading();
                }else {
                    // Resets to page 1, re-enables the footer that onEmpty hid, empties the list
                    // and cancels outstanding requests before asking for page 1 again.
                    page = 1;
                    if(adapter != null && presenter != null){
                        adapter.setFooterHidden(false);
                        adapter.clear();
                        presenter.cancelRequests();
                        loadNextPage();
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
        adapter = new LiveWallpaperAdapter(activity,this,this);
        adapter.setHeaderLayoutRes(R.layout.layout_more_holder);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        gridLayoutManager = new GridLayoutManager(view.getContext(), 3);
        // View type 1 takes one of the three columns and type 2 fills the whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup (){
            @Override
            public int getSpanSize(int position) {
                int spanCount;
                switch (adapter.getItemViewType(position)){
                    case 1:
                        spanCount = 1;
                        break;
                    case 2:
                        spanCount = gridLayoutManager.getSpanCount();
                        break;
                    default:
                        spanCount = -1;
                        break;
                }
                return spanCount;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Returning true while refreshing consumes the touch, so the list cannot be scrolled or
        // tapped until the refresh ends.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return refreshLayout.isRefreshing();
            }
        });
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);

        // Replays state stored by saveState. page is set one lower because onLoaded increments it:
        // a saved page of 3 becomes 2, then onLoaded brings it back to 3, so the next request
        // continues where the old view stopped.
        Bundle state = getArguments();
        if(state != null){
            ArrayList<WallpaperItem> wallpaperItems = state.getParcelableArrayList("STATE_WALLPAPER_LIST");
            int pageNumber = state.getInt("STATE_WALLPAPER_PAGE");
            if(wallpaperItems != null){
                this.page = pageNumber - 1;
                onLoaded(wallpaperItems);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches only when nothing was restored, showing the centre spinner until a callback
        // calls hideLoading.
        if(adapter.getDataCount() <= 0){
            if(needUpdate && presenter != null){
                presenter.cancelRequests();
            }
            showLoading();
            loadNextPage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        com.bumptech.glide.Glide.get(getActivity()).clearMemory();
        // State is saved on every stop so that a later onViewCreated can restore it from the
        // arguments.
        saveState();
    }

    /**
     * Relies on the arguments bundle set by newInstance, and the cast requires the adapter's item
     * list to be an ArrayList.
     */
    private void saveState() {
        Bundle state = getArguments();
        if (adapter.getItems() != null) {
            state.putParcelableArrayList("STATE_WALLPAPER_LIST", (ArrayList<WallpaperItem>) adapter.getItems());
            state.putInt("STATE_WALLPAPER_PAGE", page);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null){
            // Releases the loader once the fragment is destroyed; the view-level state lives on in
            // the arguments.
            presenter.release();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the error view has a case; loadingView is registered as a click listener too but
        // its clicks do nothing here.
        switch (v.getId()) {
            case R.id.network_error:
                loadNextPage();
                showNetworkState();
                break;
        }
    }

    //显示正在加载
    private void showLoading() {
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    //更新加载页面
    private void showNetworkState() {
        // When online the spinner replaces the error view while the retry runs; offline the error
        // view stays visible.
        if (CommonUtils.isNetworkAvailable(activity)) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    //当点击item时控制跳转到预览页面
    @Override
    public void onItemClick(int position) {
        // Copies the grid's items into the application-wide list so the preview activity can page
        // through the same items, with EXTRA_POSITION indexing into that list.
        if(LockerApplication.sWallpaperItems != null){
            LockerApplication.sWallpaperItems.clear();
            if(adapter.getItems() != null)
            LockerApplication.sWallpaperItems.addAll(adapter.getItems());
        }
        Intent itemIntent = new Intent(activity,WallpaperOnlinePreviewActivity.class);
        itemIntent.putExtra("EXTRA_POSITION",position);
        activity.startActivityForResult(itemIntent,64);
        Analytics2.logEvent(getContext(), "壁纸入口点击",
                "点击入口",
                category + "模块壁纸item");
    }

    //加载更多数据
    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    protected void loadNextPage() {
        // Ignores calls while a request is in flight; the flag is cleared only when a callback
        // reaches hideLoading.
        if (loading) return;
        loading = true;
        if (presenter != null) {
            presenter.loadCategory(page);
        }
    }

    @Override
    public void onLoaded(List<WallpaperItem> wallpapers) {
        // Footer state 0 follows success, 2 follows an error and 1 follows an empty result; since
        // page advances only here, a failed page is requested again on retry.
        adapter.setFooterState(0);
        adapter.addItems(wallpapers);
        page++;
        hideLoading();
    }

    @Override
    public void onError() {
        // With an empty grid the full-screen error view is shown; otherwise a toast reports the
        // failure and the loaded items stay.
        if (adapter.getDataCount() <= 0) {

            errorView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showToast(activity,R.string.wallpaper_load_error);
        }
        adapter.setFooterState(2);
        hideLoading();
    }

    @Override
    public void onEmpty() {
        // An empty result on the first page shows the error view; on later pages a toast says
        // there is nothing more.
        if (adapter.getDataCount() <= 0) {

            errorView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showToast(activity,R.string.wallpaper_load_nomore);
        }
        // Marks the list as complete until a pull-to-refresh calls setFooterHidden(false).
        adapter.setFooterHidden(true);
        adapter.setFooterState(1);
        hideLoading();
    }

    //隐藏正在加载布局
    private void hideLoading() {
        // Every callback and both early-exit refresh branches end here, which is what re-enables
        // loadNextPage.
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
        com.bumptech.glide.Glide.get(getActivity()).clearMemory();
    }
}
