package com.valrator.lockscreen.locker.activity.password.pattern.adapter;

import android.support.v4.app.l;
import android.support.v4.app.q;
import android.support.v4.app.w;

import java.util.ArrayList;

public class PatternPagerAdapter extends w {

    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<l> fragments = new ArrayList<>();

    // 默认是让Item自己做返回，我们需要根据不同的值做相关的更新和返回
    private int itemPositionFlag = -1;

    public PatternPagerAdapter(q fm) {
        super(fm);
    }

    public void addFragment(l fragment, String title) {
        this.titles.add(title);
        this.fragments.add(fragment);
    }

    public void clearFragments() {
        this.titles.clear();
        this.fragments.clear();
        c();
    }

    // 刷新期间返回-2 (POSITION_NONE)，刷新后恢复为-1 (POSITION_UNCHANGED)
    @Override
    public void c() {
        this.itemPositionFlag = -2;
        super.c();
        this.itemPositionFlag = -1;
    }

    @Override
    public l a(int position) {
        // The position wraps around the list. For example, position 5 with 3 fragments gives index
        // 2. With no titles, b() is 0 and the modulo throws ArithmeticException.
        return fragments.get(position % b());
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position % b());
    }

    @Override
    public int a(Object object) {
        // Every page gets the same answer: -2 inside c() and -1 otherwise.
        return itemPositionFlag;
    }

    @Override
    public int b() {
        // The count comes from titles. addFragment keeps titles and fragments the same length.
        return titles.size();
    }
}
