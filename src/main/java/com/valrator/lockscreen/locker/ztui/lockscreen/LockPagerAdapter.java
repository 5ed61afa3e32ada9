/*
 * Supplies a ViewPager with a fixed, prebuilt list of views, where each page position maps to the
 * view at that index in the list. A page's view is attached to the pager when it is instantiated
 * and detached when it is destroyed. The view itself is the page key returned to the pager, so
 * isViewFromObject matches pages by identity.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class LockPagerAdapter extends PagerAdapter {

    private ArrayList<View> adapterViews;

    public LockPagerAdapter(ArrayList<View> adapterViews) {
        this.adapterViews = adapterViews;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return this.adapterViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.adapterViews.get(position);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
