/*
 * Serves a fixed list of prebuilt fragments to a ViewPager, taking page titles from a parallel
 * array.
 */
package com.valrator.lockscreen.locker.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override public int getCount() {
        return fragments.size();
    }

    @Override public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as fragments, or later pages throw
        // ArrayIndexOutOfBoundsException here.
        return titles[position];
    }
}
