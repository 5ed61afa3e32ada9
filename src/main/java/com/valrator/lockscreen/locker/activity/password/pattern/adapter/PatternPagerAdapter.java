package com.valrator.lockscreen.locker.activity.password.pattern.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class PatternPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    // 默认是让Item自己做返回，我们需要根据不同的值做相关的更新和返回
    private int itemPositionFlag = -1;

    public PatternPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        this.titles.add(title);
        this.fragments.add(fragment);
    }

    public void clearFragments() {
        this.titles.clear();
        this.fragments.clear();
        notifyDataSetChanged();
    }

    // 刷新期间返回-2 (POSITION_NONE)，刷新后恢复为-1 (POSITION_UNCHANGED)
    @Override
    public void notifyDataSetChanged() {
        this.itemPositionFlag = -2;
        super.notifyDataSetChanged();
        this.itemPositionFlag = -1;
    }

    @Override
    public Fragment getItem(int position) {
        // The position wraps around the list. For example, position 5 with 3 fragments gives index
        // 2. With no titles, getCount() is 0 and the modulo throws ArithmeticException.
        return fragments.get(position % getCount());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position % getCount());
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page gets the same answer: -2 inside notifyDataSetChanged() and -1 otherwise.
        return itemPositionFlag;
    }

    @Override
    public int getCount() {
        // The count comes from titles. addFragment keeps titles and fragments the same length.
        return titles.size();
    }
}
