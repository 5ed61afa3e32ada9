/*
 * Hosts the online wallpaper categories as scrollable tabs over a pager whose pages come from
 * WallpaperPagerAdapter, which receives the needUpdate flag. With needUpdate set, the pager opens
 * on the category remembered under LATEST_WALLPAPER_CATEGORY, and that memory is reset to the
 * first category so it applies only once. Tab selections and the local-wallpaper menu entry log
 * analytics events, and the options menu is enabled in onCreate. On detach the child fragment
 * manager field is cleared by reflection, and Glide's memory cache is cleared on stop and on low
 * memory.
 */
package com.valrator.lockscreen.locker.activity.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockFragment;
import com.valrator.lockscreen.locker.activity.WallpaperPagerAdapter;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.ztui.CustomViewPager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class WallpaperTabFragment extends BaseLockFragment implements View.OnClickListener {

    private WallpaperPagerAdapter pagerAdapter;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    /**
     * Default is the first category; setupTabs compares it case-insensitively against
     * categoryNames to pick the starting page.
     */
    private String latestCategory = LockStyleConstants.categoryNames[0];
    private boolean needUpdate;

    public static WallpaperTabFragment newInstance(boolean needUpdate) {
        WallpaperTabFragment fragment = new WallpaperTabFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_NEED_UPDATE",needUpdate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            needUpdate = bundle.getBoolean("EXTRA_NEED_UPDATE");
        }
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_wallpaper);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs(view);
    }

    private void setupTabs(final View view) {
        if(needUpdate){
            // Read first, then overwritten with the first category, so the remembered choice opens
            // the pager only for this one setup.
            latestCategory = unlockStyleStore.getString("LATEST_WALLPAPER_CATEGORY");
            //抹掉记忆信息
            unlockStyleStore.putString("LATEST_WALLPAPER_CATEGORY",LockStyleConstants.categoryNames[0]);
        }
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only positions within categoryNames are logged; positions 0 to 6 get a label and
                // any other in-range position logs an empty name.
                if(tab.getPosition() < LockStyleConstants.categoryNames.length){
                    Map<String, Object> value = new HashMap<>();
                    String name = "";
                    switch (tab.getPosition()){
                        case 0:
                            name = "vip壁纸";
                            break;
                        case 1:
                            name = "Love壁纸";
                            break;
                        case 2:
                            name = "Animal壁纸";
                            break;
                        case 3:
                            name = "Flower壁纸";
                            break;
                        case 4:
                            name = "Landscape壁纸";
                            break;
                        case 5:
                            name = "Festival壁纸";
                            break;
                        case 6:
                            name = "Other壁纸";
                            break;
                        default:
                            break;
                    }
                    value.put("点击入口", name);
                    Analytics2.logEvent(getContext(),"壁纸入口点击",value);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);
        // Pads the pager's bottom by the bottom_navigation_height dimension.
        viewPager.setPadding(0,0,0,(int)getResources().getDimension(R.dimen.bottom_navigation_height));


        // Display titles must stay in the same order as LockStyleConstants.categoryNames, because
        // index i here is matched against categoryNames[i].
        String[] categories = new String[]{
                getString(R.string.wallpaper_category_vip),
                getString(R.string.wallpaper_category_love),
                getString(R.string.wallpaper_category_animal),
                getString(R.string.wallpaper_category_flower),
                getString(R.string.wallpaper_category_landscape),
                getString(R.string.wallpaper_category_festival),
                getString(R.string.wallpaper_category_other)
        };

        // Index 0 is the default, so the scan starts at 1 and stays 0 when nothing matches; if
        // latestCategory equals categoryNames[3] ignoring case, page 3 is opened.
        int currentIndex = 0;
        for(int i = 1; i < categories.length; i++){
            if(LockStyleConstants.categoryNames[i].equalsIgnoreCase(latestCategory)){
                currentIndex = i;
            }
        }

        pagerAdapter = new WallpaperPagerAdapter(getChildFragmentManager(),categories,needUpdate);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // Tabs take their titles from the pager adapter, and the starting page is set only after
        // tabs and pager are linked.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Exceptions while tearing down the view are ignored
        try {
            super.onDestroy();
        } catch (Exception e) { }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the child fragment manager field through reflection
        try {
            // The field is looked up by its name on the support Fragment class; if that field is
            // missing this method throws instead of carrying on.
            Field childFragmentManager = android.support.v4.app.Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // Either reflection failure is rethrown unchecked, so a support library without this
            // field fails at detach rather than continuing.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu supplies menu_edit, handled in onOptionsItemSelected.
        inflater.inflate(R.menu.wallpaper_online,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_edit:
                // Opens the local wallpaper screen and records the top-right entry point.
                Intent intent = new Intent(mainActivity, WallpaperLocalActivity.class);
                startActivity(intent);
                Analytics2.logEvent(getContext(), "壁纸入口点击",
                        "点击入口",
                        "壁纸右上角本地");
                break;
        }
        // The superclass result is returned even after menu_edit has been handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees Glide's in-memory image cache whenever this screen stops, as onLowMemory also
        // does.
        com.bumptech.glide.Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        com.bumptech.glide.Glide.get(getActivity()).clearMemory();
    }
}
