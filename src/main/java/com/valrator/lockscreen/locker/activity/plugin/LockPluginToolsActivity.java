/*
 * Provides a colour picker for the tools plugin. It starts from the stored toolsColor, previews
 * each tapped colour in a ColorPictureView, and commits only when Apply is pressed. Apply writes
 * the colour to LockerSettings and to the TOOLS_COLOR preference, then closes; leaving any other
 * way discards the choice.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.ztui.ColorPictureView;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;

import java.util.ArrayList;

public class LockPluginToolsActivity extends BaseLockActivity implements View.OnClickListener, NumberShapeFragment.ShapeSelectListener {
    private TabPagerAdapter pagerAdapter;
    private ViewPager pager;
    private ColorPictureView colorView;
    private LockerSettings pluginConfig;
    private BasedPrefs preferences;
    private final ArrayList<Fragment> fragments;
    private NumberShapeFragment pluginManager;
    private int pluginHeight;
    // The tapped colour; it reaches the settings only through Apply.
    private int toolsColor;

    public LockPluginToolsActivity() {
        this.fragments = new ArrayList();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_lock_plugin_tools);
        setStatusBarTranslucent(false);
        // Must be assigned before findBackgroundViews, which reads toolsColor from it.
        this.pluginConfig = LockerSettings.getInstance(getApplicationContext());
        this.preferences = new BasedPrefs(LockerApplication.getInstance());
        findBackgroundViews();
        loadWallpaper();
    }

    private void findBackgroundViews() {
        this.colorView = (ColorPictureView) findViewById(R.id.color_view);
        // Starts from the stored colour, so pressing Apply without picking rewrites the same
        // value.
        this.toolsColor = this.pluginConfig.toolsColor;
        this.colorView.setColor(this.toolsColor);
        findViewById(R.id.button_apply).setOnClickListener(this);
        // Sets the cover background's height to the lock_screen_plugin_height dimension, converted
        // to pixels.
        this.pluginHeight = getResources().getDimensionPixelOffset(R.dimen.lock_screen_plugin_height);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.plugin_cover_bg);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        layoutParams.height = this.pluginHeight;
        relativeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Builds the single-tab pager for the colour fragment; unlike the other plugin editors, no
     * page-change listener is registered.
     */
    private void loadWallpaper() {
        this.pluginManager = NumberShapeFragment.newInstance();
        this.pluginManager.setShapeListener(this);
        this.fragments.add(this.pluginManager);
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.fragments, new int[]{R.drawable.style_color_selector});
        this.pager = (ViewPager) findViewById(R.id.pager);
        this.pager.setAdapter(this.pagerAdapter);
        ((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(this.pager, 2);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_apply:
                this.pluginConfig.toolsColor = this.toolsColor;
                this.preferences.putInt("TOOLS_COLOR", this.toolsColor);
                finish();
                return;
            default:
                return;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview's bitmap; the null check covers a teardown before
        // findBackgroundViews ran.
        if (this.colorView != null) {
            this.colorView.recycleBitmap();
        }
    }

    /**
     * Updates only the pending colour and the preview; nothing is saved until Apply.
     */
    public void onShapeSelected(int i) {
        this.toolsColor = i;
        this.colorView.setColor(i);
    }
}
