/*
 * Hosts the family screen: it inflates the layout, sets up a transparent toolbar with an up
 * button, places a FamilyFragment in its container and pairs it with a new presenter backed by an
 * AppDataRepository. Status bar coloring happens inside setContentView, and the translucent offset
 * runs last because it needs the offset view found in initViews. Subclasses can swap the layout,
 * toolbar or status bar steps through the protected hooks and can receive load errors by
 * overriding onErrorMessage.
 */
package com.midenix.familylibrary.familyview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.midenix.familylibrary.R;
import com.midenix.familylibrary.data.AppDataRepository;
import com.midenix.familylibrary.util.FragmentHelper;
import com.statusbar.util.StatusBarHelper;

/**
 * Use for displaying family content.
 */

public class FamilyActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private View offsetView;

    public static void start(Context context) {
        Intent intent = new Intent(context, FamilyActivity.class);
        // Starting an activity from a non-activity context, such as an application context, needs
        // the new task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass returning 0 from getLayoutId skips inflation, and with it the status bar
        // coloring done in setContentView.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        initToolbar();
        initViews();
        StatusBarHelper.setTranslucentForOffsetView(this, 51, offsetView);
    }

    protected int getLayoutId() {
        return R.layout.family_activity;
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.family_toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            toolbar.setTitle(R.string.nav_item_family);
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void initViews() {
        offsetView = findViewById(R.id.view_need_offset);
        FamilyFragment familyFragment =
                (FamilyFragment) getSupportFragmentManager().findFragmentById(R.id.fm_family);
        // After recreation the fragment manager restores the fragment, so it is reused here
        // instead of adding a second one to the same container.
        if (familyFragment == null) {
            familyFragment = FamilyFragment.newInstance();
            FragmentHelper.replaceFragment(getSupportFragmentManager(), familyFragment,
                    R.id.fm_family);
        }

        // A new presenter is built on every onCreate, so a restored fragment is also handed a
        // fresh presenter through setPresenter.
        AppDataRepository appDataRepository = new AppDataRepository(this);
        // the presenter registers itself with the fragment
        new FamilyPresenterImpl(appDataRepository, familyFragment);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initStatusBar();
    }

    protected void initStatusBar() {
        StatusBarHelper.setColor(this,
                ContextCompat.getColor(this, R.color.family_primary_color));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // error messages are ignored by default
    public void onErrorMessage(String msg) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory caches when the screen is destroyed.
        com.bumptech.glide.Glide.get(getApplicationContext()).onLowMemory();
    }
}
