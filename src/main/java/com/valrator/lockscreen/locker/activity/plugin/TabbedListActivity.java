/*
 * Hosts two list fragments in a swipeable pager with a tab indicator and a confirm button, and
 * holds the lists firstList and secondList that those fragments show. Selecting a tab makes
 * onPageSelected hand the matching list to that fragment's onDataLoaded. Subclasses fill in the
 * empty hooks onConfirm, saveWallpaperSettings and onItemClick; the positive button runs onConfirm
 * and then closes the screen.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base for a two-tab list screen. Subclasses must assign firstFragment and secondFragment before a
 * page is selected, because onPageSelected() calls them without a null check.
 */
public class TabbedListActivity<E> extends BaseLockActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    protected TabPagerAdapter pagerAdapter;
    protected ViewPager viewPager;

    protected ListFragment firstFragment;
    protected ListFragment secondFragment;

    protected ZTBottomBtns bottomButtons;

    protected Handler handler = new Handler();

    protected final ArrayList<Fragment> fragments = new ArrayList<>();

    protected ArrayList<E> firstList = new ArrayList<>();
    protected ArrayList<E> secondList = new ArrayList<>();

    /**
     * Needs the content view with pager, indicator and button_linear already set, since it looks
     * them up by id. Each call appends to fragments, so a second call would give the pager four
     * pages.
     */
    public void setupTabs(Fragment firstFragment1, Fragment secondFragment1, int[] fragmentTitles)
    {
        // OK is set up front with the launching intent, so the caller receives RESULT_OK unless
        // something changes it later.
        setResult(RESULT_OK, getIntent());

        fragments.add(firstFragment1);
        fragments.add(secondFragment1);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, fragmentTitles);

        // Find the view pager that will allow the user to swipe between fragments
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        final TabPageIndicator tabbedPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabbedPageIndicator.setViewPager(viewPager, 1);
        // Page changes reach this activity through the indicator, not through a listener on the
        // pager.
        tabbedPageIndicator.setOnPageChangeListener(this);

        bottomButtons = (ZTBottomBtns) findViewById(R.id.button_linear);
        bottomButtons.setPositiveBtnClickListener(this);
        // Only the positive button stays visible; its clicks arrive in onClick.
        bottomButtons.getCancelBtn().setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A null token removes every pending callback and message, so a posted RefreshTask cannot
        // run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    // Holds the activity weakly so a posted task does not keep it alive
    public static class RefreshTask implements Runnable
    {
        private final WeakReference<TabbedListActivity> activityRef;

        public RefreshTask(TabbedListActivity activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run()
        {
            TabbedListActivity activity = activityRef.get();
            if (activity != null)
            {
                activity.saveWallpaperSettings();
            }
        }
    }

    public void saveWallpaperSettings()
    {

    }

    public void onConfirm()
    {

    }

    /**
     * On an empty list the call does nothing; otherwise index must lie between 0 and size minus 1,
     * or remove throws IndexOutOfBoundsException. Only firstList changes, and no fragment is
     * refreshed here.
     */
    public void removeItem(int index)
    {
        if (firstList != null)
        {
            if (firstList.size() > 0)
            {
                firstList.remove(index);
            }
        }
    }

    public void addItem(E item)
    {
        if (firstList != null)
        {
            firstList.add(item);
        }
    }

    public void onItemClick(int index)
    {

    }

    public int getListSize()
    {
        // Counts firstList only.
        return this.firstList.size();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2)
    {

    }

    @Override
    public void onPageScrollStateChanged(int i)
    {

    }

    @Override
    public void onPageSelected(int i)
    {
        // Page 0 gets firstList; any other index gets secondList.
        if (i == 0)
        {
            firstFragment.onDataLoaded(firstList);
        } else
        {
            secondFragment.onDataLoaded(secondList);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.positive_button:
                onConfirm();
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back runs onConfirm and is consumed, so unlike the positive button no finish follows
            // here.
            onConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
