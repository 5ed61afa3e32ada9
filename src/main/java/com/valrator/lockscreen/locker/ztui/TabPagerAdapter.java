/*
 * Serves a fixed list of fragments to a ViewPager and titles each tab with a number from
 * pageNumbers.
 */
package com.valrator.lockscreen.locker.ztui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private int[] pageNumbers;


    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, int[] pageNumbers) {
        super(fm);
        this.fragments = fragments;
        this.pageNumbers = pageNumbers;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are the numbers as text; for example, pageNumbers {1, 2, 3} at position 1 gives
        // "2".
        return String.valueOf(pageNumbers[position % pageNumbers.length]);
    }

    @Override
    public int getCount() {
        // The count follows pageNumbers, so fragments needs at least that many entries or getItem
        // throws.
        return pageNumbers.length;
    }


}
