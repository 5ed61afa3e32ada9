/*
 * Supplies the main screen's tab pages to a ViewPager, one page per title. The first two pages are
 * cached in fields, and every other page is created anew on each request.
 */
package com.valrator.lockscreen.locker.ztui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valrator.lockscreen.locker.activity.BaseLockFragment;
import com.valrator.lockscreen.locker.activity.lockstyle.OnlineStyleFragment;
import com.valrator.lockscreen.locker.activity.password.PasswordFragment;
import com.valrator.lockscreen.locker.activity.plugin.PluginSettingsFragment;
import com.valrator.lockscreen.locker.activity.wallpaper.WallpaperTabFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private String[] titles;
    private boolean useDefaultStyle;
    private WallpaperTabFragment wallpaperFragment;
    private OnlineStyleFragment lockStyleFragment;

    public OnlineStyleFragment getLockStyleFragment() {
        return lockStyleFragment;
    }

    /**
     * isPreview is stored as useDefaultStyle and passed to the style and wallpaper fragments when
     * they are first created.
     */
    public MainPagerAdapter(FragmentManager fm, String[] titles, boolean isPreview) {
        super(fm);
        this.useDefaultStyle = isPreview;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        BaseLockFragment fragment = null;
        // Positions 0 and 1 reuse their cached instance. getLockStyleFragment therefore returns
        // the fragment the pager shows once page 0 has been requested, and null before that.
        if (position == 0) {
            if (lockStyleFragment == null) {
                lockStyleFragment = OnlineStyleFragment.newInstance(useDefaultStyle);
            }
            fragment = lockStyleFragment;
        } else if (position == 1) {
            if (wallpaperFragment == null) {
                wallpaperFragment = WallpaperTabFragment.newInstance(useDefaultStyle);
            }
            fragment = wallpaperFragment;
        } else if (position == 2) {
            fragment= PasswordFragment.newInstance();
        } else {
            // Every position from 3 up, and any negative position, gets a new
            // PluginSettingsFragment.
            fragment = PluginSettingsFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The number of titles sets the page count. With more than four titles, each extra page is
        // a plugin settings page.
        return titles.length;
    }
}
