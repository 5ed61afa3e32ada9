package com.valrator.lockscreen.locker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.lockstyle.OnlineStyleFragment;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.ShareImageUtils;
import com.valrator.lockscreen.locker.utils.ShareUtils;
import com.valrator.lockscreen.locker.ztui.LinearLayoutShare;
import com.valrator.lockscreen.locker.ztui.MainPagerAdapter;
import com.valrator.lockscreen.locker.ztui.PopupDialog;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;

/**
 * The main screen: the Styles, Wallpaper, Password and Plugins pages under a tab indicator, and
 * the side menu (NavigationDrawLayout). The pages reach back through the public methods below.
 */
public class MainActivity extends BaseLockActivity2 implements LinearLayoutShare.OnClickShareListener {

    private MainPagerAdapter pagerAdapter;
    private PopupDialog shareDialog;
    /**
     * Cleared by the password page before it opens a password screen, so coming back from it does
     * not start the verification; set again after that resume.
     */
    private boolean lockOnResume = true;

    /** ACTION_SHARE is sent whenever a lock setting has been applied (enableLocker). */
    private final BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestShare();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                (Toolbar) findViewById(R.id.toolbar), R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The indicator reads each page title as the id of a string resource.
        String[] titles = {String.valueOf(R.string.main_tab_style), String.valueOf(R.string.main_tab_wallpaper),
                String.valueOf(R.string.main_tab_password), String.valueOf(R.string.main_tab_plugin)};
        Intent intent = getIntent();
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), titles,
                intent.getBooleanExtra("EXTRA_NEED_UPDATE", false));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // The tools notification names the page: 1 the wallpapers, 6 the timer plugin.
        int notification = intent.getIntExtra("EXTRA_NOTIFICATION", 0);
        if (notification == 1) {
            pager.setCurrentItem(1);
        } else if (notification == 6) {
            pager.setCurrentItem(3);
        }
        ((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager, TabPageIndicator.MODE_TEXT);
        registerReceiver(shareReceiver, new IntentFilter("ACTION_SHARE"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockOnResume) {
            startVerification();
        }
        lockOnResume = true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(shareReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Styles page starts the purchase (4369) and the notification access settings (33)
        // from this activity, so their results arrive here.
        OnlineStyleFragment styleFragment = pagerAdapter.getLockStyleFragment();
        if ((requestCode == 4369 || requestCode == 33) && styleFragment != null) {
            styleFragment.handleActivityResult(requestCode, resultCode, data);
        }
        // startVerification (request 1) has checked the old password or set the new one.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            onLockStyleChanged();
        }
    }

    public void setLockOnResume(boolean lockOnResume) {
        this.lockOnResume = lockOnResume;
    }

    /** A password screen set a new lock style: ask the security question once, then apply it. */
    public void onLockStyleChanged() {
        showUnlockQuestion();
    }

    public void launchActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /** The VIP switches are only for VIP users. */
    public void openVipFromDrawer() {
        if (new VipPrefs(this).isVipUser()) {
            launchActivity(VIPSettingActivity.class);
        }
    }

    /** Asks to share the lock that has just been applied. */
    public void requestShare() {
        showShareDialog();
    }

    public void showShareDialog() {
        if (!isFinishing()) {
            View root = LayoutInflater.from(this).inflate(R.layout.view_share_diy_locker, null);
            ((LinearLayoutShare) root.findViewById(R.id.share_layout)).setOnClickShareListener(this);
            shareDialog = new PopupDialog(this, root, R.style.Theme_Custom_Dialog);
            shareDialog.show();
        }
    }

    @Override
    public void onShareApp(String packageName) {
        shareLockerPhoto(packageName);
    }

    @Override
    public void onShareOther() {
        shareLockerPhoto(null);
    }

    /**
     * Draws the picture of the current lock (ShareImageUtils.renderShareBanner) on the background
     * thread, then shares it to the app, or with no app to Facebook.
     */
    private void shareLockerPhoto(final String packageName) {
        shareDialog.dismiss();
        LockerApplication.sHandler.post(new Runnable() {
            @Override
            public void run() {
                ShareImageUtils.renderShareBanner(MainActivity.this, lockerConfig, lockerConfig.unlockStyle,
                        lockerConfig.mainScreenStyle, ScreenSize.getInstance(), 1f);
                String photoPath = LockerUtils.getTattooLockerPhotoPath(MainActivity.this);
                if (packageName == null) {
                    ShareUtils.openFacebook(MainActivity.this, 0);
                } else if ("com.tencent.mm".equals(packageName)) {
                    ShareUtils.shareToWechatTimeline(MainActivity.this, photoPath);
                } else {
                    ShareUtils.shareImageToApp(MainActivity.this, packageName, photoPath);
                }
            }
        });
    }
}
