package com.valrator.lockscreen.locker.ztui;

import android.support.v4.app.l;
import android.support.v4.app.q;
import android.support.v4.app.u;

import java.util.ArrayList;

/**
 * Pager over a caller-supplied fragment list, titled with page numbers.
 */
public class TabPagerAdapter extends u {
    private ArrayList<l> fragments;
    private int[] pageNumbers;


    public TabPagerAdapter(q fm, ArrayList<l> fragments, int[] pageNumbers) {
        super(fm);
        this.fragments = fragments;
        this.pageNumbers = pageNumbers;
    }

    @Override
    public l a(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence c(int position) {
        // The modulo wraps the index into pageNumbers.
        return String.valueOf(pageNumbers[position % pageNumbers.length]);
    }

    @Override
    public int b() {
        // The count comes from pageNumbers, not fragments, so the two must match in length.
        return pageNumbers.length;
    }


}
