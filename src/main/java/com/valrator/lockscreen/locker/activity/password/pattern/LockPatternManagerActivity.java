package com.valrator.lockscreen.locker.activity.password.pattern;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.activity.FragmentListPagerAdapter;
import com.valrator.lockscreen.locker.activity.password.pattern.download.PatternDownloader;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternItem;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pattern manager: the local patterns (order, on/off, delete) and the online ones (download). A
 * finished download joins the local list. Closing it saves the order and reports OK, so the
 * pattern pickers reload.
 */
public class LockPatternManagerActivity extends BaseLockActivity2 implements PatternDownloader.DownloadListener {
    private PatternListFragment listFragment;
    private OnlinePatternFragment onlineFragment;
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern_manager);
        setupToolbar();
        listFragment = new PatternListFragment();
        onlineFragment = new OnlinePatternFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(listFragment);
        fragments.add(onlineFragment);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments,
                new String[]{String.valueOf(R.string.pattern_local), String.valueOf(R.string.pattern_online)}));
        ((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager, TabPageIndicator.MODE_TEXT);
        setResult(RESULT_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pattern_manager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            editMode = !editMode;
            listFragment.setEditMode(editMode);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A downloaded pattern was removed from the list: its files go too. */
    public void onLocalPatternDeleted(String path, String title) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    public void onOpenStateChanged() {
        setResult(RESULT_OK);
    }

    @Override
    public void onStateChanged(int itemId, int status, int progress) {
        onlineFragment.updateItemAt(itemId, status, progress);
    }

    @Override
    public void onProgress(String url, int status, int progress, String message) {
        PatternItem item = onlineFragment.selectPattern(url, status, progress, message, false);
        if (item != null) {
            listFragment.addItem(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onlineFragment.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        listFragment.saveOrder();
        super.finish();
    }
}
