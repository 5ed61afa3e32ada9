/*
 * Pages wallpaper fragments. Page 0 is a WallpaperOnlineFragment2, and each later page is a
 * WallpaperOnlineFragment for the category name at the same index of
 * LockStyleConstants.categoryNames, built with the preview flag.
 */
package com.valrator.lockscreen.locker.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valrator.lockscreen.locker.activity.wallpaper.WallpaperOnlineFragment;
import com.valrator.lockscreen.locker.activity.wallpaper.WallpaperOnlineFragment2;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;

public class WallpaperPagerAdapter extends FragmentStatePagerAdapter {

    private boolean preview;
    private String[] titles;

    public WallpaperPagerAdapter(FragmentManager fm, String[] titles, boolean preview) {
        super(fm);
        this.preview = preview;
        this.titles = titles;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // Page count comes from titles, so categoryNames needs at least titles.length entries.
        // FragmentStatePagerAdapter may destroy off-screen pages and call this again, building a
        // fresh fragment each time.
        return position == 0 ? WallpaperOnlineFragment2.newInstance() : WallpaperOnlineFragment.newInstance(LockStyleConstants.categoryNames[position], preview);
    }

    @Override public int getCount() {
        return titles.length;
    }

    @Override public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
