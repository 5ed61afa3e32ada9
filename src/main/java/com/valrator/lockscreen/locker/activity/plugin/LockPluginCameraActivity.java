/*
 * Provides the editor for the camera shortcut on the lock screen: a single colour tab recolours a
 * CameraImageView preview, and an action-bar switch controls whether the shortcut is shown. Every
 * choice is written to BasedPrefs the moment it is made, so the positive button only closes the
 * screen. The preview's bitmap is released in onDestroy.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.ztui.CameraImageView;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import java.util.ArrayList;

public class LockPluginCameraActivity extends BaseLockActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, NumberShapeFragment.ShapeSelectListener {
    private TabPagerAdapter pagerAdapter;
    private ViewPager pager;
    private CameraImageView cameraView;
    private LockerSettings pluginConfig;
    private BasedPrefs preferences;
    private final ArrayList<Fragment> fragments;
    private NumberShapeFragment pluginManager;
    private int pluginHeight;

    public LockPluginCameraActivity() {
        this.fragments = new ArrayList();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_lock_plugin_camera);
        setStatusBarTranslucent(false);
        this.pluginManager = NumberShapeFragment.newInstance();
        this.pluginManager.setShapeListener(this);
        // Holds a single colour page with a single icon; TabPagerAdapter matches them by position.
        this.fragments.add(this.pluginManager);
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.fragments, new int[]{R.drawable.style_color_selector});
        this.pager = (ViewPager) findViewById(R.id.pager);
        this.pager.setAdapter(this.pagerAdapter);
        TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabPageIndicator.setViewPager(this.pager, 2);
        tabPageIndicator.setOnPageChangeListener(this);
        this.pluginConfig = LockerSettings.getInstance(getApplicationContext());
        this.preferences = new BasedPrefs(LockerApplication.getInstance());
        this.cameraView = (CameraImageView) findViewById(R.id.shortcut_camera);
        this.cameraView.loadBitmap(false);
        this.pluginHeight = getResources().getDimensionPixelOffset(R.dimen.lock_screen_plugin_height);
        // Sets the cover background's height to the lock_screen_plugin_height dimension, converted
        // to pixels.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.plugin_cover_bg);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        layoutParams.height = this.pluginHeight;
        relativeLayout.setLayoutParams(layoutParams);
        ZTBottomBtns zTBottomBtns = (ZTBottomBtns) findViewById(R.id.button_linear);
        zTBottomBtns.setPositiveBtnClickListener(this);
        zTBottomBtns.getCancelBtn().setVisibility(View.GONE);
    }

    public void onPageScrollStateChanged(int i) {
    }

    public void onPageScrolled(int i, float f, int i2) {
    }

    public void onPageSelected(int i) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.plugin_menu, menu);//被加载的菜单文件
        MenuItem item = menu.findItem(R.id.plugin_item);
        item.setActionView(R.layout.view_plugin_menu);
        TextView menuTextView = (TextView) item.getActionView().findViewById(R.id.tv_plugin_switch);
        menuTextView.setText(R.string.select_camera);
        SwitchButton menuSwitchButton = (SwitchButton) item.getActionView().findViewById(R.id.sbtn_plugin_switch);
        // The switch shows the inverse of notShowCamera, so checked means the camera shortcut is
        // shown. It is set before the listener is attached, so no write happens here.
        menuSwitchButton.setChecked(!this.pluginConfig.notShowCamera);
        menuSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                // Stores the inverted flag in memory and under NOT_SHOW_CAMERA straight away, with
                // no separate save step.
                LockPluginCameraActivity.this.pluginConfig.notShowCamera = !z;
                LockPluginCameraActivity.this.preferences.putBoolean("NOT_SHOW_CAMERA", LockPluginCameraActivity.this.pluginConfig.notShowCamera);
            }
        });
        return true;
    }

    /**
     * Only closes the screen, because colour and visibility have already been persisted; no result
     * is set.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.positive_button:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a teardown that happens before onCreate assigned the view.
        if (this.cameraView != null) {
            this.cameraView.recycleBitmap();
        }
    }

    /**
     * Unlike the tools editor, each picked colour is saved to CAMERA_COLOR immediately, not when
     * the screen closes.
     */
    public void onShapeSelected(int i) {
        this.pluginConfig.cameraColor = i;
        this.cameraView.setColor(i);
        this.preferences.putInt("CAMERA_COLOR", this.pluginConfig.cameraColor);
    }
}
