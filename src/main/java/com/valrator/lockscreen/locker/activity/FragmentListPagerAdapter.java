package com.valrator.lockscreen.locker.activity;

import android.support.v4.app.q;
import android.support.v4.app.u;

import java.util.List;

/**
 * Pages are the given fragments in list order. titles is read at the same position, so it needs at
 * least fragments.size() entries.
 */
public class FragmentListPagerAdapter extends u {
    private List<android.support.v4.app.l> fragments;
    private String[] titles;

    public FragmentListPagerAdapter(q fm, List<android.support.v4.app.l> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override public android.support.v4.app.l a(int position) {
        return fragments.get(position);
    }

    @Override public int b() {
        return fragments.size();
    }

    @Override public CharSequence c(int position) {
        return titles[position];
    }
}
