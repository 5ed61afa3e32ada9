package com.valrator.lockscreen.locker.activity.password.pattern;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.pattern.adapter.PatternPagerAdapter;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternDao;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternItem;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockPatternDemo;

import java.util.List;

/**
 * Editor of the 9-grid pattern style (1): one tab per pattern set that is switched on (the
 * built-in sets, then the downloaded ones), a tap on an icon previews it, and Apply saves it as
 * the pattern the lock screen draws. The share button opens the pattern manager.
 */
public class LockPatternActivity extends PatternPickerCallback {
    private LockPatternDemo preview;
    private LockPatternDemo locker;
    private PatternSettings settings;
    private PatternPagerAdapter pagerAdapter;
    private boolean verifyPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        verifyPassword = getIntent().getBooleanExtra("verify_password", false);
        setStatusBarTranslucent(true);
        preview = (LockPatternDemo) findViewById(R.id.preview);
        locker = (LockPatternDemo) findViewById(R.id.locker);
        settings = new PatternSettings(appPreferences);
        preview.loadBitmaps(settings);
        locker.loadBitmaps(settings);

        pagerAdapter = new PatternPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        loadPatternTabs();
        pager.setAdapter(pagerAdapter);
        ((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager, TabPageIndicator.MODE_ICON);
        setResult(RESULT_CANCELED, getIntent());
    }

    private void loadPatternTabs() {
        pagerAdapter.clearFragments();
        PatternDao store = new PatternDao(this);
        List<PatternItem> items = store.queryAll();
        if (items == null || items.isEmpty()) {
            // The built-in sets are stored once, as the mixed-pattern grid does, so the pattern
            // manager lists, orders and switches them with the downloaded ones.
            store.insertBuiltInPatterns();
            items = store.queryAll();
        }
        for (PatternItem item : items) {
            if (item.openOrClose != 1) {
                continue;
            }
            if (item.resourceType == 1001) {
                pagerAdapter.addFragment(NumberShapeFragment.newInstance(item.category),
                        String.valueOf(LockStyleConstants.patternChristmasIcons[item.category]));
            } else if (item.resourceType == 1002) {
                pagerAdapter.addFragment(PicturePatternFragment.newInstance(item.filePath),
                        String.valueOf(R.drawable.style_shape_selector));
            }
        }
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShapeSelected(int category, int postion) {
        settings.setResourceType(1001);
        settings.setLocalCategory(category);
        settings.setLocalCategoryIndex(postion);
        showSelection();
    }

    @Override
    public void onPictureSelected(String imgFilePath, String imgRateNumFilePath) {
        settings.setResourceType(1002);
        settings.setOnlineNormal(imgFilePath);
        settings.setOnlinePressed(imgRateNumFilePath);
        showSelection();
    }

    private void showSelection() {
        preview.loadBitmaps(settings);
        locker.loadBitmaps(settings);
        preview.invalidate();
        locker.invalidate();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.float_button_apply:
                applySettings();
                break;
            case R.id.button_apply:
                startPreviewAnimation();
                break;
            case R.id.float_button_share:
                startActivityForResult(new Intent(this, LockPatternManagerActivity.class), 2);
                break;
        }
    }

    private void applySettings() {
        lockerConfig.lockPatternSource = "PATTERN_IN_APP";
        lockerConfig.unlockStyle = 1;
        lockerConfig.unlockPasswordStyle = 2;
        settings.save(appPreferences);
        locker.saveBitmaps();
        appPreferences.putString("LOCK_PATTERN_SOURCE", lockerConfig.lockPatternSource);
        if (!needsUnlockSetup()) {
            finishWithResult(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            loadPatternTabs();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            lockerConfig.unlockStyle = 1;
            finishWithResult(verifyPassword);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        preview.recycleBitmaps();
        locker.recycleBitmaps();
    }
}
